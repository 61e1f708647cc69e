/*
 * Runnable that refreshes the note list by notifying its adapter that the data changed.
 */
package com.evernote.ui;

import android.widget.BaseAdapter;

class NoteListAdapterRefreshTask implements Runnable {
    final NoteListFragment listHolder;

    NoteListAdapterRefreshTask(NoteListFragment eVar) {
        this.listHolder = eVar;
    }

    @Override // java.lang.Runnable
    public void run() {
        BaseAdapter baseAdapter = this.listHolder.listAdapter;
        // The adapter may not exist yet, and then the refresh does nothing.
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
