/*
 * Event describing a comment to launch, with its selected text, content, an optional serialized
 * selection and an optional language.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import app.eldaren.event.EldarenEvent

@Keep
@JsonClass(generateAdapter = true)
data class LaunchCommentEvent(
    val selection: String,
    val content: String,
    val serializeSelection: String?,
    val lang: String? = null
) : EldarenEvent() {
    /**
     * A null or empty serialized selection marks the comment as a picture comment.
     */
    fun isPicComment() = serializeSelection.isNullOrEmpty()
}
