package com.evernote.note.composer.richtext.ce.beans

/**
 * A comment thread of a note as the editor reports it; its first comment is the main one.
 */
data class CommentThread(
        val guid: String = "",
        val isResolved: Boolean = false,
        val isDeleted: Boolean = false,
        var comments: List<Comment> = emptyList()
) {
    /**
     * Puts the main comment, the earliest created, first.
     */
    fun findMainComment() {
        comments = comments.sortedBy { it.createTime }
    }
}
