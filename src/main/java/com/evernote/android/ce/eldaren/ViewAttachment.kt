package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import app.eldaren.event.EldarenEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class ViewAttachment(
        val name: String,
        val hash: String,
        var mime: String?
): EldarenEvent() {

    /**
     * The "hash" holds the hash and the length joined by "-".
     * This code extracts the hash part of the "hash"
     */
    fun fetchHash(): String = runCatching {
        // For "abc-123" this yields "abc". With no dash, or on an exception, it yields "".
        when {
            hash.contains("-") -> {
                val parts = hash.split("-")
                return parts.first()
            }
            else -> ""
        }
    }.getOrDefault("")

    /**
     * The "hash" holds the hash and the length joined by "-".
     * This code extracts the length of the attachment
     */
    fun fetchLength(): Long = runCatching {
        when {
            hash.contains("-") -> {
                val parts = hash.split("-")
                // For "abc-123" this yields 123. A non-numeric last part throws, and the result
                // falls back to 0.
                return parts.last().toLong()
            }
            else -> 0L
        }
    }.getOrDefault(0L)

    /**
     * Case-insensitive substring match. A null mime is not audio.
     */
    fun isAudio(): Boolean = mime?.run {
        contains("audio", true) ||
        contains("wav", true) ||
        contains("mpeg", true) ||
        contains("amr", true) ||
        contains("aac", true) ||
        contains("mp3", true)
    } ?: false
}
