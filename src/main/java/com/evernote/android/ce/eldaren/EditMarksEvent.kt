/*
 * Event that carries a list of note marks and can be read and written by Moshi.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import app.eldaren.event.EldarenEvent

@Keep
@JsonClass(generateAdapter = true)
data class EditMarksEvent(
    val marks: List<MarkOfNoteBean>
) : EldarenEvent()
