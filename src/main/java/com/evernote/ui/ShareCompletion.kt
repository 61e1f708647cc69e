package com.evernote.ui

import android.content.Intent
import notesave.NoteSaver
import save.SaveResult

/**
 * The save started before sharing the note in a work chat: once it has run (or had nothing to
 * save), the share intent starts on the fragment's handler. An aborted save only closes the
 * progress dialog.
 */
internal class ShareCompletion(val listener: WorkChatShareClickListener, val intent: Intent) : NoteSaver.Listener {

    override fun onSaveSucceeded() {
        listener.fragment.mHandler.post(StartActivityRunnable(this))
    }

    override fun onSaveSkipped() {
        listener.fragment.mHandler.post(StartActivityRunnable(this))
    }

    override fun onSaveAborted(result: SaveResult?) {
        listener.fragment.mHandler.post { listener.fragment.hideProgressDialog() }
    }
}
