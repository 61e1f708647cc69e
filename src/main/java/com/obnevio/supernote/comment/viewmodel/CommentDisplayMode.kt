package com.obnevio.supernote.comment.viewmodel

/** Which comment view is shown: one thread or the list of all threads. */
enum class CommentDisplayMode {
    SINGLE_THREAD,
    ALL_THREADS
}
