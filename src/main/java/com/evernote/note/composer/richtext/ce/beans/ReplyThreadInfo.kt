package com.evernote.note.composer.richtext.ce.beans

/**
 * A reply to a comment thread.
 */
data class ReplyThreadInfo(
        val threadGuid: String = "",
        val text: String? = null,
        val mentions: ArrayList<MentionUser>? = null
)
