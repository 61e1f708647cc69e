/*
 * Broadcast receiver that reacts to notebook renames while the note list is resumed. It updates
 * the stored display name when the renamed notebook is the one shown, logs the new title and
 * filter key, and then refreshes the selection title when a filter key is set.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.ui.helper.NoteCursorHelper;

import text2.LayoutUtils;

class NoteListNotebookRenameReceiver extends BroadcastReceiver {
    final NoteListFragment noteListFragment;

    NoteListNotebookRenameReceiver(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is not resumed are dropped, so a rename then
        // is not reflected by this receiver.
        if (this.noteListFragment.isResumed()) {
            NoteListFragment noteListFragment = this.noteListFragment;
            // The guid is read once and compared twice: first for the stored name, then for the
            // selection refresh.
            String stringExtra = intent.getStringExtra("notebook_guid");
            // The new name is stored only when the renamed notebook is the one shown.
            if (TextUtils.equals(stringExtra, noteListFragment.getNotebookGuid3())) {
                noteListFragment.setDisplayName(intent.getStringExtra("notebook_new_name"));
            }
            StringBuilder sbNewBuilder = LayoutUtils.newBuilder("ACTION_NOTEBOOK_RENAMED ,mNotebookTitle=");
            sbNewBuilder.append(this.noteListFragment.getDisplayName());
            sbNewBuilder.append(",filterKey=");
            sbNewBuilder.append(this.noteListFragment.filterHelper != null ? this.noteListFragment.filterHelper.getFilterKey() : "");
            // The log shows the name after any update, and an empty filter key when no filter
            // helper exists.
            NoteListFragment.LOG7.debugWithThrowable(sbNewBuilder.toString(), null);
            // Only the title of the notebook currently shown is updated.
            if (TextUtils.equals(stringExtra, this.noteListFragment.getNotebookGuid3())) {
                NoteCursorHelper noteCursorHelper = this.noteListFragment.filterHelper;
                // A missing helper or an empty filter key ends here, so onSelectionChanged runs
                // only for a shown notebook with a filter key.
                if (noteCursorHelper == null || TextUtils.isEmpty(noteCursorHelper.getFilterKey())) {
                    return;
                }
                NoteListFragment noteListFragment2 = this.noteListFragment;
                // actionModeActive is the fragment's business flag (compared with isBusinessLoggedIn there).
                noteListFragment2.onSelectionChanged(noteListFragment2.getDisplayName(), this.noteListFragment.getActionModeActive());
            }
        }
    }
}
