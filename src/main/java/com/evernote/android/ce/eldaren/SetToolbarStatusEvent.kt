/*
 * Event carrying four toolbar flags (bold, bullet list, undo, redo), kept from shrinking and
 * converted by Moshi.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import app.eldaren.event.EldarenEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class SetToolbarStatusEvent(
    val bold: Boolean,
    val bulletlist: Boolean,
    val undo: Boolean,
    val redo: Boolean
) : EldarenEvent()
