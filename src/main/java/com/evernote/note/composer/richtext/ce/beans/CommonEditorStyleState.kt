package com.evernote.note.composer.richtext.ce.beans

/**
 * Which styles the editor reports at the cursor, one flag a style (on, or usable there).
 */
data class CommonEditorStyleState(
        val bold: Boolean = false,
        val italic: Boolean = false,
        val underline: Boolean = false,
        val strikeThrough: Boolean = false,
        val justifyLeft: Boolean = false,
        val justifyCenter: Boolean = false,
        val justifyRight: Boolean = false,
        val blockQuote: Boolean = false,
        val heading: Boolean = false,
        val insertOrderedList: Boolean = false,
        val insertUnorderedList: Boolean = false,
        val callOut: Boolean = false,
        val comment: Boolean = false
)
