package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import app.eldaren.event.EldarenEvent
import com.squareup.moshi.JsonClass

/**
 * deleted may be null, and is null when the key is absent.
 */
@Keep
@JsonClass(generateAdapter = true)
data class DeleteHighlightEvent(
    val deleted: List<String>?,
) : EldarenEvent()
