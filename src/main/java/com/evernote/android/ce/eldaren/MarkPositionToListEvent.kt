/*
 * Event carrying a single id string, with a Moshi adapter requested for it.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.eldaren.event.EldarenEvent

@JsonClass(generateAdapter = true)
@Keep
data class MarkPositionToListEvent(val id: String) : EldarenEvent()
