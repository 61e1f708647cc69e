/*
 * Dialog button handler that removes dialog 2135 and then finishes the note list's activity,
 * whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListConfirmListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListConfirmListener(final NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(2135);
        fragment.finishActivity();
    }
}
