package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.google.gson.Gson
import kotlinx.coroutines.suspendCancellableCoroutine

internal class IntegerQueryBlock(
    private val query: EditorController,
    private val builder: CeJavascriptCommand.Builder,
    private val cmd: CeCommand
) {

    /**
     * Turns the callback-based executeCommand into a suspend call. The coroutine stays suspended
     * until IntegerQueryCallback resumes it or the caller cancels it.
     */
    suspend fun run(): Int? = suspendCancellableCoroutine<String?> { cont ->
        query.executeCommand(builder, false, IntegerQueryCallback(cont, cmd))
    }?.let {
        // A null reply skips parsing and gives null, and so does a parsed null. Otherwise the JSON
        // text is read as an Int, so "3" gives 3.
        Gson().fromJson<Int?>(it, IntegerType().type)
    }
}
