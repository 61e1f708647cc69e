package com.evernote.note.composer.richtext.ce.beans

/**
 * The current selection of the editor: its range in the document and the selected text.
 */
data class YSelectionInfo(val range: Any? = null, val quote: String? = null)
