/*
 * Reads and writes LaunchCommentEvent as a JSON object with the keys selection, content,
 * serializeSelection and lang. fromJson matches each name against a fixed option list, keeps the
 * last value seen for a repeated key and skips unknown keys. It then builds the event through the
 * class's default-argument constructor, which is looked up by reflection once and cached. A bit
 * mask tells that constructor which defaulted parameters were absent, so a missing lang gets its
 * default while an explicit null stays null. toJson writes all four keys in a fixed order and
 * leaves the handling of nulls to the writer.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.internal.Util

class LaunchCommentEventJsonAdapter(moshi: Moshi) : JsonAdapter<LaunchCommentEvent>() {
    /**
     * Option indexes 0 to 3 match the branches of the when in fromJson, so reordering this list
     * means reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("selection", "content", "serializeSelection", "lang")
    private val stringAdapter: JsonAdapter<kotlin.String> = moshi.adapter(kotlin.String::class.java, emptySet(), "selection")
    private val nullableStringAdapter: JsonAdapter<kotlin.String?> = moshi.adapter(kotlin.String::class.java, emptySet(), "serializeSelection")
    /**
     * Volatile so that a constructor cached by one thread is visible to others; a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LaunchCommentEvent>? = null
    override fun toString(): kotlin.String = buildString(42) { append("GeneratedJsonAdapter(").append("LaunchCommentEvent").append(')') }

    override fun fromJson(reader: JsonReader): LaunchCommentEvent? {
        reader.beginObject()
        var selection: kotlin.String? = null
        var content: kotlin.String? = null
        var serializeSelection: kotlin.String? = null
        var lang: kotlin.String? = null
        // With all bits set, every defaulted parameter counts as absent until its key is read.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for a required key fails here at once, while an absent key fails
                // only after the loop.
                0 -> selection = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selection", "selection", reader)
                1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                2 -> serializeSelection = nullableStringAdapter.fromJson(reader)
                3 -> {
                    lang = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 3 marks lang, the fourth parameter, as present: -1 and
                    // 0xfffffff7 gives -9, so the constructor keeps the read value even when it is
                    // null.
                    mask = mask and 0xfffffff7L.toInt()
                }
            }
        }
        reader.endObject()
        // The synthetic constructor fills in defaults for the properties whose mask bit stays set
        val localConstructor: Constructor<LaunchCommentEvent> = this.constructorRef
            ?: LaunchCommentEvent::class.java.getDeclaredConstructor(
                kotlin.String::class.java,
                kotlin.String::class.java,
                kotlin.String::class.java,
                kotlin.String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Four property values, the mask and the marker slot, in the order of the six parameter
        // types looked up above.
        val values = arrayOfNulls<Any?>(6)
        values[0] = selection ?: throw Util.missingProperty("selection", "selection", reader)
        values[1] = content ?: throw Util.missingProperty("content", "content", reader)
        values[2] = serializeSelection
        values[3] = lang
        values[4] = mask
        // The marker argument is passed as null; only its type tells this constructor apart.
        values[5] = null
        return localConstructor.newInstance(*values)
    }

    override fun toJson(writer: JsonWriter, value: LaunchCommentEvent?) {
        // A null value throws here, so writing nullable events needs a nullSafe wrapper.
        val value = Objects.requireNonNull<LaunchCommentEvent>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("selection")
        stringAdapter.toJson(writer, value.selection)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("serializeSelection")
        nullableStringAdapter.toJson(writer, value.serializeSelection)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value.lang)
        writer.endObject()
    }
}
