package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.google.gson.Gson
import kotlinx.coroutines.suspendCancellableCoroutine

internal class QuoteStatusBlock(
    private val query: EditorController,
    private val builder: CeJavascriptCommand.Builder,
    private val cmd: CeCommand
) {

    /**
     * Suspends until QuoteStatusCallback delivers the editor's reply string, which may be null, or
     * the caller cancels it.
     */
    suspend fun run(): CommentQuoteStatus? = suspendCancellableCoroutine<String?> { cont ->
        query.executeCommand(builder, false, QuoteStatusCallback(cont, cmd))
    }?.let {
        // A null reply gives null without parsing, and so does a parsed null. Any other reply is
        // parsed from JSON into CommentQuoteStatus via QuoteStatusType.
        Gson().fromJson<CommentQuoteStatus?>(it, QuoteStatusType().type)
    }
}
