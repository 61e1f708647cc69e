/*
 * Event holding the current highlight as a MarkOfNoteBean plus an optional list of deleted
 * strings.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import app.eldaren.event.EldarenEvent
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AddHighlightEvent(
    val deleted: List<String>?,
    val current: MarkOfNoteBean,
) : EldarenEvent()
