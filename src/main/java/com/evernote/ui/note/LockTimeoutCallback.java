/*
 * Finishes a note lock timeout after the save step. On success it posts LockTimeoutRunnable to
 * reload the note. On an empty or unchanged note it exits edit mode directly. In both cases the
 * note lock is then released through releaseNoteLock.
 */
package com.evernote.ui.note;

import save.SaveResult;

import notelock.NoteLockManager;

class LockTimeoutCallback extends CeNoteFragment.DefaultCompletionCallback {
    final CeNoteFragment noteFragment;

    LockTimeoutCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public void onSaveSucceeded() {
        this.noteFragment.mHandler.post(new LockTimeoutRunnable(this));
    }

    @Override
    public void onSaveAborted(SaveResult result) {
        CeNoteFragment.log.debug("lock:handleNoteLockTimeout::onSaveAborted");
        if (result != null) {
            SaveResult.Error error = result.error;
            // Any other error returns here, so edit mode and the lock are left as they are.
            if (error != SaveResult.Error.ERROR_EMPTY_NOTE && error != SaveResult.Error.ERROR_NOTE_NOT_CHANGED) {
                return;
            }

            this.noteFragment.exitEditMode();
            this.releaseNoteLock();
        } else {
            super.onSaveAborted(result);
        }

    }

    protected void releaseNoteLock() {
        // Does nothing unless the lock manager reports holding the lock for this note. The timer
        // is cancelled before the local lock entry is removed. The release request then carries
        // the notebook and linked-notebook details.
        if (this.noteFragment.getAccount().noteLockManager().holdsLock(this.noteFragment.getNoteGuid())) {
            CeNoteFragment.log.debug("lock:note lock time out -- releasing the lock");
            this.noteFragment.cancelLockTimer();
            this.noteFragment.getAccount().noteLockManager().removeLock(this.noteFragment.getNoteGuid());
            NoteLockManager lockManager = this.noteFragment.getAccount().noteLockManager();
            String noteGuid = this.noteFragment.getNoteGuid();
            SingleNoteFragment fragment = this.noteFragment;
            lockManager.releaseLock(noteGuid, fragment.mNotebookGuid, fragment.mLinkedNotebook, null);
        }

    }
}
