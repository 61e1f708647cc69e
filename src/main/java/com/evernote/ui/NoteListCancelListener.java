/*
 * Cancel handler that removes dialog 2135 from the note list fragment and then finishes its
 * activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListCancelListener implements DialogInterface.OnCancelListener {

    NoteListCancelListener(final NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }
    final NoteListFragment fragment;

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.betterRemoveDialog(2135);
        fragment.finishActivity();
    }
}
