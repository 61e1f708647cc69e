/*
 * Converts SetToolbarStatusEvent to and from a JSON object with four boolean keys. fromJson
 * accepts the keys in any order by matching each name to its index in options. It skips unknown
 * keys and throws on a null or missing value. toJson writes all four keys in a fixed order.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** [JsonAdapter] for [SetToolbarStatusEvent]. */
class SetToolbarStatusEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<SetToolbarStatusEvent>() {

  /**
   * Each name's index here is the branch number in fromJson's when, so reordering this list must
   * be matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "bold",
      "bulletlist",
      "undo",
      "redo")

  /**
   * One primitive Boolean adapter is shared by all four fields.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "bold")

  override fun toString(): String = "GeneratedJsonAdapter(SetToolbarStatusEvent)"

  override fun fromJson(reader: JsonReader): SetToolbarStatusEvent {
    // These locals stay null until their key is read, which is how a missing key is detected; a
    // repeated key overwrites the earlier value.
    var bold: Boolean? = null
    var bulletlist: Boolean? = null
    var undo: Boolean? = null
    var redo: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key throws at once, so {"bold":null} fails here rather than at
        // construction.
        0 -> bold = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bold", "bold",
            reader)
        1 -> bulletlist = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bulletlist",
            "bulletlist", reader)
        2 -> undo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("undo",
            "undo", reader)
        3 -> redo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("redo",
            "redo", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys throw here in argument order; e.g. {"bold":true,"undo":false} fails on
    // bulletlist first.
    return SetToolbarStatusEvent(
        bold = bold ?: throw Util.missingProperty("bold", "bold", reader),
        bulletlist = bulletlist ?: throw Util.missingProperty("bulletlist", "bulletlist", reader),
        undo = undo ?: throw Util.missingProperty("undo", "undo", reader),
        redo = redo ?: throw Util.missingProperty("redo", "redo", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SetToolbarStatusEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bold")
    booleanAdapter.toJson(writer, value.bold)
    writer.name("bulletlist")
    booleanAdapter.toJson(writer, value.bulletlist)
    writer.name("undo")
    booleanAdapter.toJson(writer, value.undo)
    writer.name("redo")
    booleanAdapter.toJson(writer, value.redo)
    writer.endObject()
  }
}
