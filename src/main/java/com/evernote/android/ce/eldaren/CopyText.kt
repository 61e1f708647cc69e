package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import app.eldaren.event.EldarenEvent
import com.squareup.moshi.JsonClass

/**
 * A plain class, not a data class, so equality is by identity.
 */
@Keep
@JsonClass(generateAdapter = true)
class CopyText(
    val text: String
) : EldarenEvent()
