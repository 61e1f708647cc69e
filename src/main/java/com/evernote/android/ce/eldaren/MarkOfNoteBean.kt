/*
 * Note mark with text, selection, update time and tags, readable by Moshi and Java-serializable.
 */
package com.evernote.android.ce.eldaren

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class MarkOfNoteBean(
    val id: String,
    var content: String?,
    var selection: String?,
    val serializeSelection: String?,
    var updatedTime: Long?,
    var tags: List<LightNoteTagBean>? = emptyList(),
    val lang: String? = null,
) : Serializable {

    /**
     * As in LaunchCommentEvent, a missing or empty serialized selection means a picture comment.
     */
    fun isPicComment(): Boolean = serializeSelection.isNullOrEmpty()
}
