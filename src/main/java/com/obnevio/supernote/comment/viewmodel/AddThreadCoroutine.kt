/*
 * Builds and adds a thread from the selection, then clears the new-thread state; at the limit it
 * sends an error instead.
 */
package com.obnevio.supernote.comment.viewmodel

import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

/**
 * desc   : add thread.
 */

internal suspend fun CeCommandDispatcher.addThreadCoroutine(info: YSelectionInfo, model: CommentViewModel) {
    // Counts of 500 and above take the error branch.
    if (getThreadCount() >= 500) {
        model.execute(model.eventChannel, ShowThreadLimitErrorRef)
    } else {
        val realAddCommentInfo = CommentViewModel.buildAddThreadInfo(model, info)
        addThread(realAddCommentInfo)
        model.clearNewThreadState()
    }
}
