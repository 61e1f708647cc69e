package com.evernote.note.composer.richtext.ce.beans

/**
 * A new comment thread on the selected range.
 */
data class AddThreadInfo(
        val text: String? = null,
        val range: Any? = null,
        val quote: String? = null,
        val mentions: ArrayList<MentionUser>? = null
)
