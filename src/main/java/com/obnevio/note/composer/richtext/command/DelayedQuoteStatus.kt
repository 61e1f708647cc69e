/*
 * Wraps QuoteStatusBlock in a one-second timeout, giving the editor's parsed CommentQuoteStatus
 * reply, or null when the reply is null.
 */
package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import kotlinx.coroutines.withTimeout

internal class DelayedQuoteStatus(
    private val query: EditorController,
    private val builder: CeJavascriptCommand.Builder,
    private val cmd: CeCommand
) {

    /**
     * After 1000 ms the pending query is cancelled and TimeoutCancellationException reaches the
     * caller.
     */
    suspend fun run(): CommentQuoteStatus? = withTimeout(1 * 1000L) {
        QuoteStatusBlock(query, builder, cmd).run()
    }
}
