package com.evernote.ui;

import com.evernote.ui.skittles.SkittleController;

/** Opens the note list's skittle, retrying once soon after when it is not there yet. */
class AutoOpenSkittleRunnable implements Runnable, EvernoteFragment.SkittleProvider {
    final NoteListFragment fragment;

    AutoOpenSkittleRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.autoOpenSkittle(true, this);
    }

    @Override
    public SkittleController getSkittle() {
        return fragment.skittles;
    }
}
