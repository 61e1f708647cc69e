package com.evernote.note.composer.richtext.ce.beans

/**
 * The style values at the cursor: heading ("h1".."h3", or empty for text), font size, and text and
 * highlight colors as color strings.
 */
data class CommonEditorStyleValue(
        val heading: String? = null,
        val fontSize: Int? = null,
        val foreColor: String? = null,
        val highlight: String? = null
)
