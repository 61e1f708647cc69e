/*
 * Counts notebooks off the UI thread. When there are more than one, it posts message 7 and sets
 * canDeleteNotebook; a count of zero or one leaves the flag as it was.
 */
package com.evernote.ui

import android.os.AsyncTask

class AccountCountTask(private val fragment: NoteListFragment) : AsyncTask<Void, Void, Boolean>() {
    override fun onPreExecute() {}
    override fun doInBackground(vararg params: Void): Boolean {
        return fragment.account.notebookHelper().notebookCount() > 1
    }

    override fun onPostExecute(b: Boolean) {
        if (b) {
            fragment.uiHandler.sendEmptyMessage(7)
            fragment.canDeleteNotebook = true
        }
    }
}
