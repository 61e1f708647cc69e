/*
 * Runnable that opens the clipper upsell dialog activity, using the fragment's mActivity as the
 * intent's context.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.messages.ClipperUpsellDialogActivity;

class NewNoteClipperUpsellTask implements Runnable {
    final NewNoteFragment noteFragment;

    NewNoteClipperUpsellTask(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.noteFragment.startActivity(new Intent(this.noteFragment.mActivity, (Class<?>) ClipperUpsellDialogActivity.class));
    }
}
