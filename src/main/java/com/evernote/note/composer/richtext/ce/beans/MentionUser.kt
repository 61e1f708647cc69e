package com.evernote.note.composer.richtext.ce.beans

/**
 * A user mentioned in a comment.
 */
data class MentionUser(val userId: Int = 0)
