package com.evernote.ui

import com.evernote.client.SyncService
import com.obnevio.retrofit.error.RequestError
import com.obnevio.velvitra.request.SpaceNoteRequest
import io.reactivex.functions.Consumer
import network.RequestCallback

/**
 * Told the space of one selected note ([noteGuid]; "" when it is in none) while the selection
 * ([noteGuidAndIndexMap], list position -> note guid) moves into notebook [spaceNotebookId] of space [spaceId]
 * ([spaceName]). Every callback of the move fills the shared [notesMapKey] (note guid -> its space); the one that
 * fills it last sends the move: notes in no space are added to the space notebook together, notes already in a
 * space are copied there one by one (the service's copy call), each then deleted from the space it was in.
 */
class SpaceMoveCallback(
    private val fragment: NoteListFragment,
    private val noteGuid: String,
    private val spaceId: String,
    private val spaceNotebookId: String,
    private val notesMapKey: HashMap<String, String>,
    private val spaceName: String?,
    private val noteGuidAndIndexMap: HashMap<Int, String>
) : Consumer<String> {

    override fun accept(noteSpaceId: String) {
        notesMapKey[noteGuid] = noteSpaceId
        if (notesMapKey.size < noteGuidAndIndexMap.size) return
        if (SpaceNoteRequest.instance == null) {
            synchronized(SpaceNoteRequest::class.java) {
                SpaceNoteRequest.setInstance(SpaceNoteRequest())
            }
        }
        val request = SpaceNoteRequest.instance!!
        val personalNotes = notesMapKey.filterValues { it.isEmpty() }.keys.toTypedArray()
        if (personalNotes.isNotEmpty()) {
            request.addNotesToNotebook(spaceId, personalNotes, spaceNotebookId, MoveResult(personalNotes.size))
        }
        for ((guid, noteSpaceId) in notesMapKey.filterValues { it.isNotEmpty() }) {
            request.copyNote(spaceId, spaceNotebookId, guid, MoveResult(1, noteSpaceId, guid))
        }
    }

    /**
     * Success of a copy deletes the source note [sourceGuid] from its space [sourceSpaceId]; success of the move
     * asks for a sync that brings the moved notes to [fragment]'s list.
     */
    private inner class MoveResult(
        private val count: Int,
        private val sourceSpaceId: String? = null,
        private val sourceGuid: String? = null
    ) : RequestCallback {
        override fun onSuccess() {
            if (sourceSpaceId != null && sourceGuid != null) {
                SpaceNoteRequest.instance!!.deleteNote(sourceSpaceId, sourceGuid, MoveResult(count))
                return
            }
            NoteListFragment.LOG7.debugWithThrowable("coop_space: $count notes moved to $spaceName", null)
            SyncService.requestSync(SyncService.SyncOptions(), "From move notes to space.")
        }

        override fun onFailure(apiError: RequestError.ApiError) {
            NoteListFragment.LOG7.errorWithThrowable("coop_space: moving $count notes to $spaceName failed, code ${apiError.code}", null)
        }
    }
}
