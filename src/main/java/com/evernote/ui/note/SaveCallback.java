/*
 * Leaves the note screen once a save settles. A success, a skipped save, a null abort result and a
 * not-changed abort all call exitAfterSave.
 */
package com.evernote.ui.note;

import save.SaveResult;

class SaveCallback extends CeNoteFragment.DefaultCompletionCallback {
    final CeNoteFragment noteFragment;

    SaveCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public void onSaveSucceeded() {
        noteFragment.exitAfterSave();
    }

    @Override
    public void onSaveSkipped() {
        this.noteFragment.exitAfterSave();
    }

    @Override
    public void onSaveAborted(SaveResult result) {
        if (result != null) {
            SaveResult.Error error = result.error;
            if (error != SaveResult.Error.ERROR_NOTE_NOT_CHANGED) {
                // An empty note finishes the activity instead of exiting after save; every other
                // error gets the default abort handling.
                if (error == SaveResult.Error.ERROR_EMPTY_NOTE) {
                    this.noteFragment.finishActivity();
                } else {
                    super.onSaveAborted(result);
                }
                return;
            }
        }
        this.noteFragment.exitAfterSave();
    }
}
