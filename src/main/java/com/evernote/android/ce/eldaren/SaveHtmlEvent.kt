/*
 * Event carrying html and serialize strings; its toString is fixed, so logging it never prints
 * either value.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.eldaren.event.EldarenEvent

@JsonClass(generateAdapter = true)
@Keep
data class SaveHtmlEvent(
    val html: String,
    val serialize: String
) : EldarenEvent() {
    override fun toString(): String = "SaveHtmlEvent(html='')"
}
