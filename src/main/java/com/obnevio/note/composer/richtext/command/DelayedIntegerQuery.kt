/*
 * Runs IntegerQueryBlock with a one-second limit so a missing editor reply cannot suspend the
 * caller indefinitely.
 */
package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.EditorController
import kotlinx.coroutines.withTimeout

internal class DelayedIntegerQuery(
    private val query: EditorController,
    private val builder: CeJavascriptCommand.Builder,
    private val cmd: CeCommand
) {

    /**
     * On expiry withTimeout throws TimeoutCancellationException rather than returning null.
     */
    suspend fun run(): Int? = withTimeout(1 * 1000L) {
        IntegerQueryBlock(query, builder, cmd).run()
    }
}
