/*
 * Runnable that refreshes the fragment's note view each time it runs.
 */
package com.evernote.ui.note;

class SingleNoteRunnable implements Runnable {
    final SingleNoteFragment fragment;

    SingleNoteRunnable(SingleNoteFragment singleNoteFragment) {
        this.fragment = singleNoteFragment;
    }

    @Override
    public void run() {
        this.fragment.updateNoteView();
    }
}
