package com.evernote.ui.note;

import java.io.IOException;

class LockTimeoutRunnable implements Runnable {
    final LockTimeoutCallback lockTimeoutCallback;

    LockTimeoutRunnable(LockTimeoutCallback lockTimeoutCallback) {
        this.lockTimeoutCallback = lockTimeoutCallback;
    }

    @Override
    public void run() {
        try {
            CeNoteFragment.log.debug("lock:handleNoteLockTimeout(): setRichTextFromNote");
            CeNoteFragment noteFragment = lockTimeoutCallback.noteFragment;
            // A null mNoteHolder passes null to buildRichText.
            noteFragment.getNoteContent(noteFragment.buildRichText(noteFragment.mNoteHolder != null ? this.lockTimeoutCallback.noteFragment.mNoteHolder.get() : null));
        } catch (IOException e) {
            // The IOException is only logged; edit mode is still exited and the lock released
            // below.
            CeNoteFragment.log.error("lock:failed to exit edit mode", e);
        }

        this.lockTimeoutCallback.noteFragment.exitEditMode();
        this.lockTimeoutCallback.releaseNoteLock();
    }
}
