/*
 * Converts AttachmentInfo to and from JSON objects with the keys id, hash, size and url. fromJson
 * matches each name by its index in options, skips unknown keys, and rejects a null or missing id,
 * hash or url. It then builds the object through the Kotlin default-argument constructor, so an
 * absent size falls back to its declared default. toJson always writes all four keys, with size as
 * JSON null when it is null.
 */
package com.evernote.android.ce.eldaren

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter json解析类
 *
 */
class AttachmentInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AttachmentInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "hash", "size", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

  @Volatile
  private var constructorRef: Constructor<AttachmentInfo>? = null

  override fun fromJson(reader: JsonReader): AttachmentInfo {
    var id: String? = null
    var hash: String? = null
    var size: Long? = null
    var url: String? = null
    reader.beginObject()
    // Each bit still set at construction leaves that parameter to its default; starting from -1
    // leaves every parameter defaulted until a key is seen.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null is refused here, while a key that never appears is refused after
        // the loop by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash", reader)
        2 -> {
          size = nullableLongAdapter.fromJson(reader)
          // -5 clears only the bit of value 4, the third parameter, so size counts as supplied
          // even when the JSON value was null.
          mask = mask and 4294967291L.toInt()
        }
        3 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
      }
    }
    reader.endObject()
    // The reflective constructor lookup is cached in the volatile field, so later calls reuse it;
    // two threads racing here only look up the same constructor twice.
    val localConstructor = constructorRef ?: AttachmentInfo::class.java.getDeclaredConstructor(
    String::class.java, String::class.java, Long::class.javaObjectType, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
    constructorRef = it }
    return localConstructor.newInstance(
    id ?: throw Util.missingProperty("id", "id", reader),
    hash ?: throw Util.missingProperty("hash", "hash", reader),
    size,
    url ?: throw Util.missingProperty("url", "url", reader),
    mask,
    null
    )
  }

  override fun toJson(writer: JsonWriter, value: AttachmentInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("hash")
    stringAdapter.toJson(writer, value.hash)
    writer.name("size")
    nullableLongAdapter.toJson(writer, value.size)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AttachmentInfo)"
}
