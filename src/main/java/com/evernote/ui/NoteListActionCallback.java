/*
 * Supplies a two-button card, Yes and No, for the note list's empty-notebook prompt and handles
 * the chosen button. Yes subscribes the notebook to reminders in the background; both buttons mark
 * the notebook as prompted and hide the empty view.
 */
package com.evernote.ui;

import com.evernote.messages.CardActions;
import com.obnevio.eldaren.R;

import reminder.FilterMode;

class NoteListActionCallback implements CardActions.Callback {
    final NoteListFragment noteListFragment;

    NoteListActionCallback(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override // com.evernote.messages.CardActions.Callback
    public boolean onAction(int i) {
        // Account work happens only with an attached activity and a logged-in account; otherwise
        // the card is just dismissed.
        if (this.noteListFragment.mActivity != null && this.noteListFragment.getAccount().isLoggedIn()) {
            if (i == 0) {
                NoteListFragment noteListFragment = this.noteListFragment;
                FilterMode filterMode = FilterMode.EMAIL_AND_NOTIFICATION;
                // The subscription runs on a new thread with email and notification delivery for
                // the current notebook.
                new Thread(new ReminderSubscriptionRunnable(noteListFragment, filterMode, noteListFragment.notebookGuid, false)).start();
            }
            // Runs for both buttons, so the prompt is not shown again for this notebook.
            this.noteListFragment.getAccount().getAccountInfo().markNotebookPrompted(this.noteListFragment.notebookGuid);
        }
        this.noteListFragment.hideEmptyView();
        // True in every case, meaning the action was consumed.
        return true;
    }

    @Override // com.evernote.messages.CardActions.Callback
    public String getLabel(int i) {
        if (i == 0) {
            return this.noteListFragment.mActivity.getString(R.string.yes);
        }
        if (i != 1) {
            // Only indices 0 and 1 have labels, which matches size().
            return null;
        }
        return this.noteListFragment.mActivity.getString(R.string.no);
    }

    @Override // com.evernote.messages.CardActions.Callback
    public int size() {
        return 2;
    }
}
