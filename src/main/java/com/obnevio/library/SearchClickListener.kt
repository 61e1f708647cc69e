package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker

internal class SearchClickListener(private val fragment: MyLibraryFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // In selection mode the open action mode is closed before searching.
        if (fragment.actionModeActive) {
            fragment.actionMode?.finish()
        }
        // In create-note mode the event is logged as note editor; otherwise as Library.
        if (fragment.createNoteMode) {
            Tracker.trackEvent("note", "note_editor_action", "click_search", null)
        } else {
            Tracker.trackEvent("Library", "click_search", " ", null)
        }
        // The root view slides up; at the end of the slide RootViewHideListener opens the search.
        fragment.hideRootView()
    }

}
