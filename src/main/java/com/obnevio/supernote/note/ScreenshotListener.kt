/*
 * On each path change it logs a screenshot event for the note text editor on the UI thread; saves
 * are ignored.
 */
package com.obnevio.supernote.note

import app.filewatch.PathWatcher
import com.evernote.client.tracker.Tracker

internal class ScreenshotListener(private val fragment: SuperNoteFragment) :
    PathWatcher.Listener {
    override fun onSaved(path: String) {}
    override fun onChanged(path: String) {
        fragment.requireActivity().runOnUiThread {
            Tracker.trackEvent(
                "screenshot",
                "note_text_editor",
                "",
                null
            )
        }
    }
}
