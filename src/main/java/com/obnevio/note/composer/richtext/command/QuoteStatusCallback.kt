/*
 * Hands the editor's reply to the coroutine that QuoteStatusBlock suspended.
 */
package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import logging.Logger2 as Logger
import callback.ResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Logs the queried command value and resumes the waiting coroutine with it. */
internal class QuoteStatusCallback(
    private val cont: Continuation<String?>,
    private val cmd: CeCommand
) : ResultCallback<String?> {

    override fun accept(value: String?) {
        // The message string is built only when level 3 is loggable.
        if (Logger.instance.isLoggable(3, null)) {
            Logger.instance.log(3, null, null, StringBuilder("[SCAN_PEN] - ")
                .append("queryCommandValue ").append(cmd).append(" - ").append(value)
                .toString())
        }

        // Call accept at most once per instance, since resuming the same continuation twice
        // throws; after a cancellation, such as a timeout, this resume is ignored.
        cont.resume(value)
    }

}
