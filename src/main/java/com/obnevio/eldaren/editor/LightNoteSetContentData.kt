/*
 * Content payload for a light note, kept from shrinking by @Keep; toString leaves out content, so
 * logs show only isExtraction.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep

@Keep
data class LightNoteSetContentData(
    val content: String,
    val isExtraction: Boolean = false
) {
    override fun toString(): String {
        return "LightNoteSetContentData(isExtraction=${isExtraction})"
    }
}
