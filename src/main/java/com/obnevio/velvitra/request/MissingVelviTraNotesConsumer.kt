/*
 * Logs the size of the missing co-space note list at INFO level when that level is enabled for the
 * owner's tag, then passes the whole list to the owner to enqueue.
 */
package com.obnevio.velvitra.request

import android.util.Log
import model.CoSpaceNote
import io.reactivex.functions.Consumer

internal class MissingVelviTraNotesConsumer(private val owner: VelviTraNoteDownloader) :
        Consumer<List<CoSpaceNote>> {
    override fun accept(t: List<CoSpaceNote>) {
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "${owner.TAG}:: fetchMissingVelviTraNotes final size " +
                    "${t.size}.")
        }
        owner.enqueueCoSpaces(t)
    }
}
