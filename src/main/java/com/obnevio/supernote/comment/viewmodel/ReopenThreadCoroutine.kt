package com.obnevio.supernote.comment.viewmodel

import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

/**
 * desc   : reopens the thread, then reloads the current thread.
 */
internal suspend fun CeCommandDispatcher.reopenThreadCoroutine(
        threadId: String,
        model: CommentViewModel,
) {
    reOpenThread(threadId)
    // Reload starts only after reOpenThread has returned.
    with(model) { reloadCurrentThread() }
}
