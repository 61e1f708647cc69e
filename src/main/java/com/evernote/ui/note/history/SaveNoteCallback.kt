/*
 * Handles NoteCreator's completion signal for a version saved as a note. On the UI thread it shows
 * a long success toast and records a tracking event with the note id and user id. It reaches the
 * fragment through the SaveNoteConsumer that created it.
 */
package com.evernote.ui.note.history

import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.Logger2 as Logger
import ui.upgrade.NoteCreator

class SaveNoteCallback internal constructor(private val host: SaveNoteConsumer) : NoteCreator.Callback {

    /**
     * The UI work is posted with runOnUiThread, so this works the same whichever thread
     * NoteCreator calls it from. The thread name is logged to show which thread that was.
     */
    override fun onCreateFinished() {
        if (Logger.recover.isLoggable(3, null)) {
            Logger.recover.log(
                3, null, null,
                "##### VersionDetailFragment saveNote onCreateFinished!! ----" + Thread.currentThread().name
            )
        }
        // Nothing is posted if the fragment is no longer attached.
        host.fragment.activity?.runOnUiThread {
            ToastUtils.makeToast(
                R.string.note_history_save_to_note_success,
                Toast.LENGTH_LONG
            ).show()
            Tracker.trackEvent(
                "RTE",
                "save_as_note_success",
                "",
                "note_id=${VersionDetailFragment.getNoteId(host.fragment)},user_id=${host.fragment.account.userId}"
            )
        }
    }
}
