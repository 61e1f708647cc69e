/*
 * Asks the editor for selection info and decodes the JSON reply into a YSelectionInfo, suspending
 * the caller until the reply comes. fetch puts a new SelectionInfoQuery under a one-second
 * timeout. query parks the coroutine and gives the editor controller a callback that holds the
 * continuation. The callback logs the raw reply with cmd and then resumes, so the parsing happens
 * back in query.
 */
package com.obnevio.note.composer.richtext.command

import callback.ResultCallback
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withTimeout
import logging.Logger2 as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class SelectionInfoFetch(
    private val editorController: EditorController,
    private val builder: CeJavascriptCommand.Builder,
    private val cmd: CeJavascriptCommand.CeCommand
) {

    suspend fun fetch(): YSelectionInfo? {
        // The limit is 1000 ms. When it runs out, TimeoutCancellationException is thrown and the
        // pending continuation is cancelled, so a later resume from the callback is ignored.
        return withTimeout(1000) {
            SelectionInfoQuery(this@SelectionInfoFetch).query()
        }
    }

    private class SelectionInfoQuery(private val fetch: SelectionInfoFetch) {

        suspend fun query(): YSelectionInfo? {
            val str = suspendCancellableCoroutine<String?> {
                fetch.editorController.query(fetch.builder, false, SelectionInfoQueryCallback(it, this))
            }
            // A null result stays null; a parsed null also gives null
            return str?.let {
                // If the JSON is malformed, Gson throws instead of returning null.
                Gson().fromJson<YSelectionInfo>(it, object : TypeToken<YSelectionInfo>() {}.type)
            }
        }

        private class SelectionInfoQueryCallback<T>(
            private val continuation: Continuation<String?>,
            private val query: SelectionInfoQuery
        ) : ResultCallback<T> {

            override fun accept(t: T) {
                // The reply must be a String or null, because any other type fails this cast.
                val str = t as String?
                val logger = Logger.instance
                // 3 is the debug priority
                if (logger.isLoggable(3, null)) {
                    logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue ${query.fetch.cmd} - $str")
                }
                continuation.resume(str)
            }
        }
    }
}
