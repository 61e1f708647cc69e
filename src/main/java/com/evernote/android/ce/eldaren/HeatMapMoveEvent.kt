/*
 * Event that holds a single code string and can be read and written by Moshi.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import app.eldaren.event.EldarenEvent

@Keep
@JsonClass(generateAdapter = true)
class HeatMapMoveEvent(
    val code: String
) : EldarenEvent()
