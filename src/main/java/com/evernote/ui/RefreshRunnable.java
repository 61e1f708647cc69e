/*
 * Runs the fragment's processNextAttachment step as a plain Runnable, for posting or scheduling.
 */
package com.evernote.ui;

class RefreshRunnable implements Runnable {

    final NewNoteFragment fragment;

    RefreshRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        this.fragment.processNextAttachment();
    }
}
