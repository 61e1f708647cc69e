package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Cancel of the delete-notes confirmation: the dialog goes, the notes stay.
 */
class DeleteNotesCancelListener implements DialogInterface.OnClickListener {

    final NoteListFragment fragment;

    DeleteNotesCancelListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 2103 is the id the delete confirmation is shown under, as in NoteListDeleteListener.
        fragment.betterRemoveDialog(2103);
    }
}
