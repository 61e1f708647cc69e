/*
 * On the UI thread, merges reminder data built in the background into the fragment's adapter and
 * refreshes the list. If the fragment exited, detached, or has no adapter, the new data is closed
 * instead.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListAdapter

class ReminderUiRunnable(private val refresh: RemindersRefreshRunnable, private val adapter: NoteListAdapter?): Runnable {
    override fun run() {
        with (refresh.handler.fragment) {
            if (exited || !isAttachedToActivity || noteListAdapter == null) {
                adapter?.close()
                return
            }

            // Data is copied into the existing adapter rather than replacing it, so the new
            // adapter is not stored here.
            noteListAdapter!!.updateFrom(adapter)
            listAdapter?.notifyDataSetChanged()

            getAdapterCount()

            if (refresh.accountChanged) {
                onAccountChangedHook()
            }
        }
    }
}
