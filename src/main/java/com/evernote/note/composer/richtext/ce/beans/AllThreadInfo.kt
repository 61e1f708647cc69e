package com.evernote.note.composer.richtext.ce.beans

/**
 * The comment threads of a note.
 */
data class AllThreadInfo(val threads: List<CommentThread>? = null) {
    fun allThreads(): List<CommentThread> = threads ?: emptyList()
}
