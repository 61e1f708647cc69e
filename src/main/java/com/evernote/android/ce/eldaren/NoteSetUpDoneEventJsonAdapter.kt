/*
 * Maps NoteSetUpDoneEvent to an empty JSON object and back. Reading consumes the whole object and
 * ignores all of its content, then returns a fresh instance; writing a non-null value emits {}.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NoteSetUpDoneEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NoteSetUpDoneEvent>() {
    /**
     * The option list is empty, so every member name falls into the -1 branch and is skipped with
     * its value, leaving the reader at the closing brace for endObject.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): NoteSetUpDoneEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NoteSetUpDoneEvent()
    }

    override fun toJson(writer: JsonWriter, value: NoteSetUpDoneEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NoteSetUpDoneEvent)"
}
