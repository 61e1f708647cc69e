package com.evernote.note.composer.richtext.ce.beans

/**
 * A changed comment of a thread.
 */
data class EditCommentInfo(
        val threadGuid: String = "",
        val commentGuid: String = "",
        val text: String? = null,
        val mentions: List<*>? = null
)
