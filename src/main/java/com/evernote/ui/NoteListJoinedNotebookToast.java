/*
 * Runnable that shows a snackbar saying the user joined the named notebook.
 */
package com.evernote.ui;

import com.evernote.util.AnimationHelper;
import com.obnevio.eldaren.R;

class NoteListJoinedNotebookToast implements Runnable {
    final String notebookName;
    final NoteListFragment noteListFragment;

    NoteListJoinedNotebookToast(NoteListFragment noteListFragment, String str) {
        this.noteListFragment = noteListFragment;
        this.notebookName = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Without an attached activity there is nothing to show the snackbar on or read the string
        // from, so it stops here.
        if (!this.noteListFragment.isAttachedToActivity()) {
            return;
        }
        NoteListFragment noteListFragment = this.noteListFragment;
        // The notebook name fills the placeholder in the joined_notebook_x string.
        AnimationHelper.showSnackbar(noteListFragment.getContainerView(), noteListFragment.mActivity.getString(R.string.joined_notebook_x, this.notebookName), null, null, 0);
    }
}
