/*
 * Runnable that opens the first-reminder banner activity from the note fragment and waits for its
 * result.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.ui.widget.FirstReminderBannerActivity;

import java.util.Objects;

import logging.TaggedLogger;

class NewNoteFirstReminderTask implements Runnable {
    final NewNoteFragment noteFragment;

    NewNoteFirstReminderTask(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        NewNoteFragment newNoteFragment = this.noteFragment;
        TaggedLogger taggedLogger = NewNoteFragment.LOG;
        Objects.requireNonNull(newNoteFragment);
        // Request code 6 is how the fragment tells this banner's result apart in onActivityResult.
        newNoteFragment.startActivityForResult(new Intent(newNoteFragment.mActivity, (Class<?>) FirstReminderBannerActivity.class), 6);
    }
}
