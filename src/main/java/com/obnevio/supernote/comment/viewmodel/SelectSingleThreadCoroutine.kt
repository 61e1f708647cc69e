/*
 * Selects one comment thread only when the model reports that its quote is still in the note.
 * Otherwise a quote-not-found event goes out on the model's event channel. On success the caller's
 * block runs, the thread is activated if the panel should show, and the view scrolls to the
 * thread.
 */
package com.obnevio.supernote.comment.viewmodel

import android.util.Log
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import logging.Logger2

suspend fun CeCommandDispatcher.selectSingleThread(
    model: CommentViewModel,
    threadGuid: String,
    quoteFoundBlock: () -> Unit,
    showCommentPanel: Boolean
) {
    model.run {
        val quoteStatus = getQuoteStatus(threadGuid)
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "【CommentViewModel】【selectSingleThread】: $quoteStatus")
        }
        // A null status is handled the same as a quote that is absent from the note.
        if (quoteStatus == null || quoteStatus.quoteInNote.not()) {
            execute(model.eventChannel, QuoteNotFoundError)
        } else {
            quoteFoundBlock()
            if (showCommentPanel) {
                activateThreads(listOf(threadGuid))
            }
            if (Logger2.instance.isLoggable(Log.INFO, null)) {
                Logger2.instance.log(Log.INFO, null, null, "【CommentViewModel】【selectSingleThread】: $threadGuid")
            }
            scrollToThreadBlock(threadGuid)
        }
    }
}
