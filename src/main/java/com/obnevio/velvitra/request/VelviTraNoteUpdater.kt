/*
 * Refreshes one co-space note by asking the account's note helper to update the local note, using
 * the share session the owner's session returns for the note's space id. Errors are logged at INFO
 * level and swallowed. The finally block removes the note's guid from the owner's requestedSpaces
 * whether or not the update succeeded.
 */
package com.obnevio.velvitra.request

import android.util.Log
import model.CoSpaceNote

internal class VelviTraNoteUpdater(private val owner: VelviTraNoteDownloader) : (CoSpaceNote) -> Unit {
    override fun invoke(velviTraNote: CoSpaceNote) {
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "${owner.TAG}:: start update local note guid is: " +
                    "${velviTraNote.guid}, thread is: ${Thread.currentThread()}")
        }
        try {
            owner.account.noteHelper().updateLocalNote(velviTraNote.guid, owner
                    .session.getVelviTraShareNoteSessionBySpaceId(velviTraNote.spaceId),
                    true, false, false)
        } catch (e: java.lang.Exception) {
            val exceptionTag = owner.loggerTag
            if (Log.isLoggable(exceptionTag, Log.INFO)) {
                Log.i(exceptionTag, "${owner.TAG}:: update local velviTra note got an " +
                        "exception: $e, guid: ${velviTraNote.guid}")
            }
        } finally {
            owner.requestedSpaces.remove(velviTraNote.guid)
        }
    }
}
