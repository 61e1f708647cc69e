/*
 * Handles an aborted save: when the note is empty or unchanged, it dismisses the progress display
 * and then runs the given action.
 */
package com.evernote.ui.note;

import save.SaveResult;

class LockSaveCallback extends CeNoteFragment.DefaultCompletionCallback {
    final CeNoteFragment noteFragment;
    final Runnable action;

    LockSaveCallback(CeNoteFragment ceNoteFragment, Runnable action) {
        ceNoteFragment.super();
        this.noteFragment = ceNoteFragment;
        this.action = action;
    }

    @Override
    public void onSaveAborted(SaveResult result) {
        CeNoteFragment.log.debug("lock:handleNoteLockTimeout::onSaveAborted");
        // A null result gets the default abort handling. A non-null error other than these two is
        // ignored, so the action does not run.
        if (result == null) {
            super.onSaveAborted(result);
            return;
        }
        SaveResult.Error error = result.error;
        if (error == SaveResult.Error.ERROR_EMPTY_NOTE
                || error == SaveResult
                .Error.
                ERROR_NOTE_NOT_CHANGED) {
            dismissProgress();
            action.run();
        }
    }
}
