package com.obnevio.supernote.comment.viewmodel

import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

/**
 * desc   : removes the thread, then reloads the current thread.
 */
internal suspend fun CeCommandDispatcher.removeThreadCoroutine(
        threadId: String,
        model: CommentViewModel,
) {
    removeThread(threadId)
    // Reload starts only after removeThread has returned.
    model.reloadCurrentThread(this)
}
