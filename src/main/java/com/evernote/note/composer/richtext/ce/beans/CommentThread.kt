package com.evernote.note.composer.richtext.ce.beans

/**
 * A comment thread of a note as the editor reports it; its earliest comment is the main one.
 * quoteStatus tells whether the quoted text is still in the note, once asked.
 */
data class CommentThread(
        val guid: String = "",
        var isResolved: Boolean = false,
        val isDeleted: Boolean = false,
        var comments: List<Comment> = emptyList()
) {
    var quoteStatus: CommentQuoteStatus? = null

    /** 0 open, 1 resolved. */
    val status: Int
        get() = if (isResolved) 1 else 0

    val commentCount: Int
        get() = comments.size

    /** Whether the quoted text is still in the note; not asked yet counts as there. */
    val quoteExist: Boolean
        get() = quoteStatus?.quoteInNote != false

    fun reOpen() {
        isResolved = false
    }

    fun markResolved() {
        isResolved = true
    }

    /**
     * Lists the comments newest first, so the main comment, the earliest created, is the last (the one whose
     * deletion deletes the thread), and marks it.
     */
    fun findMainComment() {
        comments = comments.sortedByDescending { it.createTime }
        comments.forEachIndexed { index, comment -> comment.mainComment = index == comments.lastIndex }
    }
}
