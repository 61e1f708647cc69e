/*
 * Holds marked content with an optional serialized selection, tags that default to empty, and an
 * optional language.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep
import com.evernote.android.ce.eldaren.LightNoteTagBean

@Keep
data class ConfirmMarkEvent(
    val content: String,
    val serializeSelection: String?,
    val tags: List<LightNoteTagBean>? = listOf(),
    val lang: String? = null
)
