/*
 * Collects notes to delete from an observable stream, then deletes them by two routes once the
 * stream completes. Each onNext merges a pair of maps into the shared velviTraNotes and
 * personalNotes maps, so all pairs must arrive before onComplete reads them. On completion, each
 * velviTraNotes entry with a non-empty key and value becomes a single-note delete request sent to
 * its space. All personalNotes values then go to one DeleteNotesAsyncTask batch.
 */
package com.evernote.ui

import com.evernote.asynctask.DeleteNotesAsyncTask
import com.evernote.util.StringUtils
import com.obnevio.velvitra.request.SpaceNoteRequest
import observers.ObserverBase
import java.util.ArrayList
import java.util.HashMap

class NoteDeletionObserver(
        private val fragment: NoteListFragment,
        private val velviTraNotes: HashMap<Any, Any>,
        private val personalNotes: HashMap<Any, Any>) : ObserverBase<Pair<Map<*, *>, Map<*, *>>>() {

    override fun onComplete() {
        if (velviTraNotes.size > 0) {
            NoteListFragment.LOGGER.infoWithThrowable("coop_space: start to delete note from co_space. ", null)
            // One results map is shared by every VelviTraNoteDeleteCallback created in this loop.
            val deleteResults = HashMap<Any, Any>()
            // Keys are note guids, values are the ids of the spaces they belong to
            for (entry in velviTraNotes.entries) {
                // Null entries, and entries whose key or value is empty, are skipped without a
                // request.
                if (entry != null && !StringUtils.isEmptyText(entry.value as CharSequence?)
                        && !StringUtils.isEmptyText(entry.key as CharSequence?)) {
                    // Creates the shared SpaceNoteRequest on first use, so the !! below finds an
                    // instance.
                    if (SpaceNoteRequest.instance == null) {
                        synchronized(SpaceNoteRequest::class.java) {
                            SpaceNoteRequest.setInstance(SpaceNoteRequest())
                        }
                    }
                    val request = SpaceNoteRequest.instance!!
                    // One request per note: the value gives the space id and the key gives a
                    // one-element guid array.
                    request.deleteNotes(entry.value as String, arrayOf(entry.key as String),
                            VelviTraNoteDeleteCallback(fragment, deleteResults, entry, velviTraNotes))
                }
            }
        }
        if (personalNotes.size > 0) {
            // Only the values of personalNotes are used as guids; its keys play no part here.
            val noteGuids = ArrayList(personalNotes.values.map { it as String })
            DeleteNotesAsyncTask(fragment, fragment.account, noteGuids, fragment.deleteNotesOption)
                    .executeMultiNoteTask()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNext(pair: Pair<Map<*, *>, Map<*, *>>) {
        // putAll replaces duplicates, so a later pair overwrites earlier entries that have the
        // same key.
        velviTraNotes.putAll(pair.first as Map<out Any, Any>)
        personalNotes.putAll(pair.second as Map<out Any, Any>)
    }
}
