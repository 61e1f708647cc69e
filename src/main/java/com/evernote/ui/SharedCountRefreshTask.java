package com.evernote.ui;

/**
 * Posted task that shows the note's shared count anew: the count sits in the note's options menu.
 */
class SharedCountRefreshTask implements Runnable {

    final NewNoteFragment fragment;

    SharedCountRefreshTask(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshOptionsMenu();
    }
}
