/*
 * Treats a save aborted because the note is not changed as a path to continue: the progress
 * display is dismissed and the given action runs. Null results and every other error get the
 * default abort handling.
 */
package com.evernote.ui.note;

import save.SaveResult;

class NoteNotChangedCallback extends CeNoteFragment.DefaultCompletionCallback {
    final CeNoteFragment noteFragment;
    final Runnable notChangedAction;

    NoteNotChangedCallback(CeNoteFragment noteFragment, Runnable notChangedAction) {
        noteFragment.super();
        this.noteFragment = noteFragment;
        this.notChangedAction = notChangedAction;
    }

    @Override
    public void onSaveAborted(SaveResult result) {
        if (result != null && result.error == SaveResult.Error.ERROR_NOTE_NOT_CHANGED) {
            dismissProgress();
            notChangedAction.run();
            return;
        }
        super.onSaveAborted(result);
    }
}
