/*
 * Converts OnContentStatusChangeEvent to and from JSON with Moshi. fromJson collects size,
 * content, resources and tags and ignores other names. It then calls the cached Kotlin
 * default-argument constructor with a mask whose set bits select defaults for absent fields. size
 * has no default and must be present. toJson always writes all four names in the same order.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class OnContentStatusChangeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OnContentStatusChangeEvent>() {
    /**
     * selectName returns the position in this list, which matches the branches of the when in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("size", "content", "resources", "tags")

    /**
     * This is a primitive int adapter, so a JSON null for size throws instead of becoming null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "size")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "content")

    private val nullableListOfAttachmentInfoAdapter: JsonAdapter<List<AttachmentInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AttachmentInfo::class.java), emptySet(), "resources")

    private val nullableListOfLightNoteTagBeanAdapter: JsonAdapter<List<LightNoteTagBean>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LightNoteTagBean::class.java), emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<OnContentStatusChangeEvent>? = null

    override fun fromJson(reader: JsonReader): OnContentStatusChangeEvent {
        var size: Int? = null
        var content: String? = null
        var resources: List<AttachmentInfo>? = null
        var tags: List<LightNoteTagBean>? = null
        // A set bit makes the constructor use that parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null raises unexpectedNull; an absent size is reported only after
                // the object ends, through missingProperty.
                0 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                1 -> {
                    content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                    // Clears bit 1 so the content read replaces content's default; an explicit
                    // null has already been rejected on the line above.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    resources = nullableListOfAttachmentInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    tags = nullableListOfLightNoteTagBeanAdapter.fromJson(reader)
                    // Clearing bit 3 means an explicit null for tags gives null tags, while an
                    // absent key keeps bit 3 set and gives emptyList(). For example, {"size":2}
                    // leaves mask0 at -1, so content, resources and tags all take their defaults.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // The parameters are the Int size, content, two List parameters, then the mask and the
        // marker; the raw List class stands for both generic list types.
        val localConstructor: Constructor<OnContentStatusChangeEvent> = this.constructorRef ?:
                OnContentStatusChangeEvent::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        List::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // size is boxed here, and newInstance unboxes it into the primitive int parameter.
        return localConstructor.newInstance(
                size ?: throw Util.missingProperty("size", "size", reader),
                content,
                resources,
                tags,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: OnContentStatusChangeEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written as size, content, resources, tags in that order; null lists are
        // written as nulls, subject to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("resources")
        nullableListOfAttachmentInfoAdapter.toJson(writer, value.resources)
        writer.name("tags")
        nullableListOfLightNoteTagBeanAdapter.toJson(writer, value.tags)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OnContentStatusChangeEvent)"
}
