/*
 * Maps TagsUpdatedEvent to and from an empty JSON object; reading skips every key present, and
 * writing emits {}.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** [JsonAdapter] for [TagsUpdatedEvent]. */
class TagsUpdatedEventJsonAdapter(moshi: Moshi) : JsonAdapter<TagsUpdatedEvent>() {

  /**
   * With no names, selectName never matches, so every key takes the -1 skip branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(TagsUpdatedEvent)"

  override fun fromJson(reader: JsonReader): TagsUpdatedEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TagsUpdatedEvent()
  }

  /**
   * Null is refused; any non-null instance has no fields and always writes {}.
   */
  override fun toJson(writer: JsonWriter, value: TagsUpdatedEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
