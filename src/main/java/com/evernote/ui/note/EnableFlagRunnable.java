/*
 * When run, marks the fragment's lock state as having its update-later choice dismissed, which
 * NoteLockState then saves only while the note is lockable.
 */
package com.evernote.ui.note;

class EnableFlagRunnable implements Runnable {
    final SingleNoteFragment fragment;

    EnableFlagRunnable(SingleNoteFragment singleNoteFragment) {
        this.fragment = singleNoteFragment;
    }

    @Override
    public void run() {
        this.fragment.lockState.updateLaterDismissed = true;
    }
}
