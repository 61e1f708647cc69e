package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker

internal class SearchClickListener(private val fragment: MyLibraryFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // While loading more, any open action mode is closed before searching.
        if (fragment.isLoadingMore()) {
            fragment.getActionMode()?.finish()
        }
        // In create-note mode the event is logged as note editor; otherwise as Library.
        if (fragment.createNoteMode) {
            Tracker.trackEvent("note", "note_editor_action", "click_search", null)
        } else {
            Tracker.trackEvent("Library", "click_search", " ", null)
        }
        fragment.setLoading(true)
        fragment.hideToolbar()
    }

}
