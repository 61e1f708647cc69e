package com.evernote.ui;

import action.ActionRunnable;

/**
 * Action that moves the fragment on to its next attachment, as RefreshRunnable does.
 */
class NewNoteRunnable implements ActionRunnable {

    final NewNoteFragment fragment;

    NewNoteRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.processNextAttachment();
    }
}
