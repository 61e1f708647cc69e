package com.evernote.note.composer.richtext.ce.beans

/**
 * Whether the text a comment thread quotes is still in the note.
 */
data class CommentQuoteStatus(val quoteInNote: Boolean = false)
