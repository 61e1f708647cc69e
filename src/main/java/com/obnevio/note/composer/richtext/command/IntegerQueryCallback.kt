/*
 * Receives the editor's reply to an integer query, logs it at debug level with the command it
 * answered, and resumes the suspended IntegerQuery with the raw string.
 */
package com.obnevio.note.composer.richtext.command

import callback.ResultCallback
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import logging.Logger2 as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class IntegerQueryCallback<T>(
    private val continuation: Continuation<String?>,
    private val cmd: CeCommand
) : ResultCallback<T> {

    /**
     * Takes cmd from the query's owning IntegerFetch, so the log line names the command.
     */
    constructor(continuation: Continuation<String?>, query: IntegerQuery) : this(continuation, query.fetch.cmd)

    override fun accept(t: T) {
        val str = t as String?
        val logger = Logger.instance
        // 3 is the debug priority
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $str")
        }
        continuation.resume(str)
    }
}
