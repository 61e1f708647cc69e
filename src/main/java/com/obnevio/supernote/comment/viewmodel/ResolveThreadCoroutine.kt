package com.obnevio.supernote.comment.viewmodel

import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

/**
 * desc   : resolves the thread, then reloads the current thread.
 */
internal suspend fun CeCommandDispatcher.resolveThreadCoroutine(threadId: String, model: CommentViewModel) {
    resolveThread(threadId)
    // Reload starts only after resolveThread has returned.
    with(model) { reloadCurrentThread() }
}
