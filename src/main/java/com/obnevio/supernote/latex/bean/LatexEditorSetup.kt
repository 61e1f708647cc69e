package com.obnevio.supernote.latex.bean

import androidx.annotation.Keep

/**
 * Setup sent (as JSON) to the formula editor page: its language and whether it shows dark.
 */
@Keep
data class LatexEditorSetup(
    val language: String,
    val darkMode: Boolean
)
