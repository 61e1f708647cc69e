/*
 * Event holding one reference string, a data class so instances compare by value.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import app.eldaren.event.EldarenEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ShowOptionEvent(val reference: String): EldarenEvent()
