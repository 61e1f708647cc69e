/*
 * Event carrying the selected text of an extraction, read and written through Moshi.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import app.eldaren.event.EldarenEvent
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AddExtractionEvent(
    val selection: String
) : EldarenEvent()
