/*
 * Event reporting whether a summary was rated helpful, as a Moshi-converted data class.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import app.eldaren.event.EldarenEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SummaryFeedbackEvent(val isHelpful: Boolean): EldarenEvent()
