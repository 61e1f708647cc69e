/*
 * Cancel handler for the note-open progress dialog: it logs, then closes the activity only if the
 * note has not finished loading, so a cancel after loading keeps the editor.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteOpenCancelListener implements DialogInterface.OnCancelListener {
    NoteOpenCancelListener(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }
    final NewNoteFragment fragment;

    @Override
    public void onCancel(DialogInterface dialog) {
        NewNoteFragment.LOG.debugWithThrowable("DLG_NOTE_OPEN_PROGRESS::onCancel",null);
        if (!fragment.noteLoaded) {
            fragment.finishActivity();
        }
    }
}
