/*
 * Wraps the fragment's processNextAttachment step as an RxJava Action, so it can be passed where
 * RxJava expects one.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NewNoteRunnable implements Action {

    final NewNoteFragment fragment;

    NewNoteRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.processNextAttachment();
    }
}
