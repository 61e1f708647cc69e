/*
 * Event carrying a single tag string, serialized by Moshi and kept by @Keep.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.eldaren.event.EldarenEvent

@JsonClass(generateAdapter = true)
@Keep
data class SearchSimilarTagsEvent(val tag: String) : EldarenEvent()
