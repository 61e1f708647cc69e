/*
 * Converts LightNoteTagBean to and from a JSON object with two required string keys, id and
 * content. fromJson skips unknown keys and keeps the last value for a repeated key. It calls the
 * constructor directly because neither property has a default.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects
import com.squareup.moshi.internal.Util

class LightNoteTagBeanJsonAdapter(moshi: Moshi) : JsonAdapter<LightNoteTagBean>() {
    /**
     * Index 0 is id and 1 is content, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "content")
    private val stringAdapter: JsonAdapter<kotlin.String> = moshi.adapter(kotlin.String::class.java, emptySet(), "id")
    override fun toString(): kotlin.String = buildString(38) { append("GeneratedJsonAdapter(").append("LightNoteTagBean").append(')') }

    override fun fromJson(reader: JsonReader): LightNoteTagBean? {
        reader.beginObject()
        var id: kotlin.String? = null
        var content: kotlin.String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null fails here with the key named, while a missing key fails
                // only after the object ends.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
            }
        }
        reader.endObject()
        return LightNoteTagBean(
            id ?: throw Util.missingProperty("id", "id", reader),
            content ?: throw Util.missingProperty("content", "content", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LightNoteTagBean?) {
        // A null value throws here, so nulls must go through a nullSafe wrapper.
        val value = Objects.requireNonNull<LightNoteTagBean>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.endObject()
    }
}
