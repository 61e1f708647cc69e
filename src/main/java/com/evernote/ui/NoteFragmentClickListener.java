/*
 * Handles a done click in the note editor: it marks a sync as pending on the fragment, then runs
 * the fragment's done action.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.messages.MessageManager;

import java.util.Objects;

class NoteFragmentClickListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    NoteFragmentClickListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before onDoneAction, so that call already sees it set.
        this.fragment.isSyncPending = true;
        this.fragment.onDoneAction();
        if (this.fragment.shouldShowSuccessDialog2()) {
            MessageManager messageManager = MessageManager.getInstance();
            BetterFragmentActivity activity = this.fragment.mActivity;
            this.fragment.getAccount();
            Objects.requireNonNull(messageManager);
        }
    }
}
