package com.evernote.ui.note;

/**
 * When run, it reloads the fragment's note.
 */
class UpdateRunnable implements Runnable {
    final CeNoteFragment fragment;

    UpdateRunnable(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void run() {
        // A plain reload: unsaved edits are not overwritten, otherwise the draft is loaded anew.
        this.fragment.reloadNote(false, false, null);
    }
}
