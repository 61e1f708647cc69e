/*
 * Runs on the fragment's handler after a successful save at lock timeout: it reloads the note
 * content, then exits edit mode and releases the lock.
 */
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
            // The note's content goes into the editor again, with no new resources.
            noteFragment.getNoteContent(null);
        } catch (IOException e) {
            // A failed reload is only logged; edit mode is still exited and the lock still
            // released below.
            CeNoteFragment.log.error("lock:failed to exit edit mode", e);
        }

        this.lockTimeoutCallback.noteFragment.exitEditMode();
        this.lockTimeoutCallback.releaseNoteLock();
    }
}
