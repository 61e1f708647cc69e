/*
 * Event with no fields, marked for a Moshi adapter and kept from code shrinking.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.eldaren.event.EldarenEvent

@JsonClass(generateAdapter = true)
@Keep
class NoteSetUpDoneEvent : EldarenEvent()
