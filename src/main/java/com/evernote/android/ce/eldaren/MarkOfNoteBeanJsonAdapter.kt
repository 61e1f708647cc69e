/*
 * Converts MarkOfNoteBean to and from a JSON object with Moshi. fromJson reads the seven known
 * names into locals and skips any other member. It then builds the bean through a reflected Kotlin
 * default-argument constructor, passing a bit mask whose set bits tell it which parameters take
 * their defaults. That constructor is looked up once and cached in constructorRef. toJson writes
 * the same seven names in a fixed order, using the same per-type adapters.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class MarkOfNoteBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MarkOfNoteBean>() {
    /**
     * The position of each name in this list is the value selectName returns in fromJson, so
     * reordering the list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "content", "selection", "serializeSelection", "updatedTime", "tags",
            "lang")

    /**
     * This is a non-null adapter and is used only for id; a JSON null for id is rejected in
     * fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "content")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "updatedTime")

    private val nullableListOfLightNoteTagBeanAdapter: JsonAdapter<List<LightNoteTagBean>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LightNoteTagBean::class.java), emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<MarkOfNoteBean>? = null

    override fun fromJson(reader: JsonReader): MarkOfNoteBean {
        var id: String? = null
        var content: String? = null
        var selection: String? = null
        var serializeSelection: String? = null
        var updatedTime: Long? = null
        var tags: List<LightNoteTagBean>? = null
        var lang: String? = null
        // A set bit makes the constructor use that parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null throws unexpectedNull here, while an absent id is only reported
                // after the loop, by missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // content, selection, serializeSelection and updatedTime never clear a mask bit,
                // so an absent key passes null for them.
                1 -> content = nullableStringAdapter.fromJson(reader)
                2 -> selection = nullableStringAdapter.fromJson(reader)
                3 -> serializeSelection = nullableStringAdapter.fromJson(reader)
                4 -> updatedTime = nullableLongAdapter.fromJson(reader)
                5 -> {
                    tags = nullableListOfLightNoteTagBeanAdapter.fromJson(reader)
                    // Clears bit 5, the parameter index of tags, so the value read, even an
                    // explicit null, replaces the default. If only tags appears, -1 and 0xffffffdf
                    // leaves bit 6 set, so lang still takes its default.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    lang = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter list is the seven fields, then the Int mask and the marker type, which is
        // the shape Kotlin gives the synthetic default-argument constructor.
        val localConstructor: Constructor<MarkOfNoteBean> = this.constructorRef ?:
                MarkOfNoteBean::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        List::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker slot, and mask0 picks which parameters are defaulted.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                content,
                selection,
                serializeSelection,
                updatedTime,
                tags,
                lang,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: MarkOfNoteBean?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, including nulls; whether null fields appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value.content)
        writer.name("selection")
        nullableStringAdapter.toJson(writer, value.selection)
        writer.name("serializeSelection")
        nullableStringAdapter.toJson(writer, value.serializeSelection)
        writer.name("updatedTime")
        nullableLongAdapter.toJson(writer, value.updatedTime)
        writer.name("tags")
        nullableListOfLightNoteTagBeanAdapter.toJson(writer, value.tags)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value.lang)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MarkOfNoteBean)"
}
