/*
 * Holds a mark id plus an optional serialized selection and language, used to find a mark's
 * position in the note.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep

@Keep
data class MarkPositionToNoteBean(
    val id: String,
    val serializeSelection: String? = null,
    val lang: String? = null
)
