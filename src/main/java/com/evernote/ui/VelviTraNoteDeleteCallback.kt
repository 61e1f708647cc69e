package com.evernote.ui

import com.evernote.client.SyncService
import com.obnevio.retrofit.error.RequestError
import network.RequestCallback

/**
 * Told how deleting one co-space note ([entry]: note guid -> its space id) went. Every answer goes into the
 * shared [deleteResults] (note guid -> deleted or not); the one that fills it last, once every note of
 * [velviTraNotes] has answered, asks for a sync that brings the change and refreshes [fragment]'s list.
 */
class VelviTraNoteDeleteCallback(
    private val fragment: NoteListFragment,
    private val deleteResults: HashMap<Any, Any>,
    private val entry: Map.Entry<Any, Any>,
    private val velviTraNotes: HashMap<Any, Any>
) : RequestCallback {

    override fun onSuccess() {
        done(true)
    }

    override fun onFailure(apiError: RequestError.ApiError) {
        NoteListFragment.LOGGER.errorWithThrowable(
            "coop_space: deleting note ${entry.key} from space ${entry.value} failed, code ${apiError.code}", null)
        done(false)
    }

    private fun done(deleted: Boolean) {
        deleteResults[entry.key] = deleted
        if (deleteResults.size < velviTraNotes.size) return
        val count = deleteResults.values.count { it == true }
        NoteListFragment.LOGGER.infoWithThrowable("coop_space: $count of ${velviTraNotes.size} notes deleted from co_space", null)
        SyncService.requestSync(SyncService.SyncOptions(), "From delete notes of space.")
        fragment.refreshNotes()
    }
}
