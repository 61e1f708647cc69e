/*
 * Loads the next page of an adapter on a worker thread. It stops if the fragment exited or the
 * adapter is null or closed. Otherwise it fetches more through the fragment's uiHandler, or clears
 * the account's in-progress fetch state once no pages remain.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListAdapter

class FetchNextThread(private val handler: MessageHandler, private val adapter: NoteListAdapter?) : Thread() {
    override fun run() {
        with(handler.fragment) {
            if (exited) return
            with(adapter) {
                if (this != null && !isClosed()) {
                    // contentLoaded is cleared before the fetch so the fragment treats the list as
                    // loading.
                    contentLoaded = false
                    if (hasMore()) fetchNext(uiHandler) else if (mActivity != null) account.fetchState().setInProgress(false)
                }
            }
        }
    }
}
