package com.obnevio.supernote.comment.viewmodel

import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

/**
 * desc   : prepares the thread, then reloads the current thread.
 */
internal suspend fun CeCommandDispatcher.loadThreadCoroutine(threadId: String, model: CommentViewModel) {
    prepareThread(threadId)
    // Reload starts only after prepareThread has returned.
    model.reloadCurrentThread(this)
}
