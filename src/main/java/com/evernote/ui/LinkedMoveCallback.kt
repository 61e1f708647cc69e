package com.evernote.ui

import android.content.Intent
import com.obnevio.velvitra.request.SpaceNoteRequest
import io.reactivex.functions.Consumer

/**
 * Moves the co-space notes of a selection ([accept] gets them as note guid -> space id) into the notebook picked in
 * [data] ("EXTRA_NB_GUID"): one request per note, each reported by a [NotebookMoveCallback] into [notesInfoMap];
 * once every note has answered, [fragment] finishes the move (moveNotesToSpace).
 */
class LinkedMoveCallback(
    private val fragment: NoteListFragment,
    private val notesInfoMap: HashMap<String, String>,
    private val foreignNotesGuidMap: HashMap<String, String>,
    private val data: Intent
) : Consumer<Map<String, String>> {

    override fun accept(spaceNotes: Map<String, String>) {
        val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
        val allEntries = HashMap(spaceNotes)
        if (SpaceNoteRequest.instance == null) {
            synchronized(SpaceNoteRequest::class.java) {
                SpaceNoteRequest.setInstance(SpaceNoteRequest())
            }
        }
        val request = SpaceNoteRequest.instance!!
        for (entry in allEntries.entries) {
            request.getNote(entry.value, entry.key, notebookGuid, NotebookMoveCallback(fragment, notesInfoMap, entry, allEntries))
        }
    }
}
