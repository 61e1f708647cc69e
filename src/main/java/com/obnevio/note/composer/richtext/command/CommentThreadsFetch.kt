/*
 * Asks the editor for its comment threads and decodes the JSON reply into an array of
 * CommentThread, suspending the caller until the reply comes. fetch puts a new CommentThreadsQuery
 * under a one-second timeout. query parks the coroutine and gives the editor controller a callback
 * that holds the continuation. The callback logs the raw reply with cmd and then resumes, which
 * leaves the parsing to query.
 */
package com.obnevio.note.composer.richtext.command

import callback.ResultCallback
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withTimeout
import logging.Logger2 as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CommentThreadsFetch(
    private val editorController: EditorController,
    private val builder: CeJavascriptCommand.Builder,
    private val cmd: CeJavascriptCommand.CeCommand
) {

    suspend fun fetch(): Array<CommentThread>? {
        // If no reply comes within 1000 ms, TimeoutCancellationException is thrown and the
        // continuation is cancelled, so a late resume is ignored.
        return withTimeout(1000) {
            CommentThreadsQuery(this@CommentThreadsFetch).query()
        }
    }

    private class CommentThreadsQuery(private val fetch: CommentThreadsFetch) {

        suspend fun query(): Array<CommentThread>? {
            val str = suspendCancellableCoroutine<String?> {
                fetch.editorController.query(fetch.builder, false, CommentThreadsQueryCallback(it, this))
            }
            // A null result stays null; a parsed null also gives null
            return str?.let {
                // The anonymous TypeToken keeps the element type for Gson. A reply of [] gives an
                // empty array, not null.
                Gson().fromJson<Array<CommentThread>>(it, object : TypeToken<Array<CommentThread>>() {}.type)
            }
        }

        private class CommentThreadsQueryCallback<T>(
            private val continuation: Continuation<String?>,
            private val query: CommentThreadsQuery
        ) : ResultCallback<T> {

            override fun accept(t: T) {
                val str = t as String?
                val logger = Logger.instance
                // 3 is the debug priority
                if (logger.isLoggable(3, null)) {
                    logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue ${query.fetch.cmd} - $str")
                }
                // Each query's continuation can be resumed only once, so a second call to accept
                // would throw.
                continuation.resume(str)
            }
        }
    }
}
