/*
 * Event reporting content state: size is required, while content, resources and tags have defaults
 * that are used when their JSON keys are absent.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.eldaren.event.EldarenEvent

@JsonClass(generateAdapter = true)
@Keep
class OnContentStatusChangeEvent(
    val size: Int,
    val content: String = "",
    val resources: List<AttachmentInfo>? = null,
    val tags: List<LightNoteTagBean>? = emptyList()
) : EldarenEvent()
