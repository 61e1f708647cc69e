/*
 * Reads and writes DeleteHighlightEvent as a JSON object whose only recognized key is deleted. Any
 * other key is skipped together with its value, and a deleted key that is absent or null yields a
 * null list. toJson always writes the deleted key, as JSON null when the list is null.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Adapter json解析类
 *
 */
class DeleteHighlightEventJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteHighlightEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("deleted")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "deleted")

  override fun fromJson(reader: JsonReader): DeleteHighlightEvent {
    var deleted: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> deleted = nullableListOfStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return DeleteHighlightEvent(
    deleted
    )
  }

  override fun toJson(writer: JsonWriter, value: DeleteHighlightEvent?) {
    // A null event is refused rather than written as JSON null; a caller needing that must wrap
    // this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("deleted")
    nullableListOfStringAdapter.toJson(writer, value.deleted)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DeleteHighlightEvent)"
}
