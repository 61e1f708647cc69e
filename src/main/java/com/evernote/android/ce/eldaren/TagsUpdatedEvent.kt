/*
 * Field-less event; its JSON form is an empty object.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import app.eldaren.event.EldarenEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class TagsUpdatedEvent : EldarenEvent()
