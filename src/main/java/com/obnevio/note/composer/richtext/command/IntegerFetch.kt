/*
 * Asks the editor for a single integer value. fetch runs an IntegerQuery under a one-second
 * timeout, and query suspends until IntegerQueryCallback passes back the raw reply, then parses it
 * as an Int.
 */
package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.google.gson.Gson
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

class IntegerFetch(
    internal val editorController: EditorController,
    internal val builder: CeJavascriptCommand.Builder,
    internal val cmd: CeJavascriptCommand.CeCommand
) {

    suspend fun fetch(): Int? {
        return withTimeout(1000) {
            IntegerQuery(this@IntegerFetch).query()
        }
    }
}

internal class IntegerQuery(internal val fetch: IntegerFetch) {

    suspend fun query(): Int? {
        val str = suspendCancellableCoroutine<String?> {
            fetch.editorController.query(fetch.builder, false, IntegerQueryCallback(it, this))
        }
        // A null result stays null; a parsed null also gives null
        return str?.let {
            // A reply of 42 gives 42. A reply that is not a number, such as abc, makes Gson throw.
            Gson().fromJson<Int>(it, IntegerType().type)
        }
    }
}
