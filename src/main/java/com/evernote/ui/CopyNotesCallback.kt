package com.evernote.ui

import com.evernote.client.SyncService
import com.obnevio.retrofit.error.RequestError
import network.RequestCallback

/**
 * Told how the copy of the selected space notes ([copyMap], list position -> note guid) into a space notebook ended:
 * the service makes the copies, so success asks for a sync that brings them to [fragment]'s list.
 */
class CopyNotesCallback(
    private val fragment: NoteListFragment,
    private val copyMap: HashMap<Int, String>,
    private val updateMap: HashMap<String, String>
) : RequestCallback {

    override fun onSuccess() {
        NoteListFragment.LOG7.debugWithThrowable("coop_space: ${copyMap.size} notes copied", null)
        SyncService.requestSync(SyncService.SyncOptions(), "From copy notes in space.")
    }

    override fun onFailure(apiError: RequestError.ApiError) {
        NoteListFragment.LOG7.errorWithThrowable("coop_space: copying ${copyMap.size} notes failed, code ${apiError.code}", null)
    }
}
