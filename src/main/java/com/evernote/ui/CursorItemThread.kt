/*
 * Asks countProvider on a new thread where a previously selected item now sits in the adapter. It
 * passes that index to CursorItemUiRunnable on the activity's UI thread.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListAdapter

class CursorItemThread(val fragment: NoteListFragment, val countProvider: NoteListFragment.CountProvider, val adapter: NoteListAdapter?, val oldPosition: Int, val guid: String?, val isNoteGuidSelection: Boolean): Thread() {
    override fun run() {
        countProvider.resolveIndex(adapter, oldPosition, guid).let {
            // A result of -1 means the item was not found, so nothing is posted and the old
            // selection entry stays keyed by oldPosition.
            if (it != -1) {
                fragment.mActivity.runOnUiThread(CursorItemUiRunnable(this, it))
            }
        }
    }
}
