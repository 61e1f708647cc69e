/*
 * Shifts a notebook's reminders up, then places one note's reminder just under the shifted range,
 * and reports back to the fragment through its UI handler. run() first asks the fragment's
 * bulkMoveReminders for a +5000 shift with the flag false. It then locks noteGuid through the
 * ResourceLocker singleton while it schedules that note at the TOP position and refreshes
 * reminders, and it unlocks in a finally block. Last, it posts a decrement of the fragment's
 * shared scrollOffset counter, and progress is cleared once that counter reaches zero and the
 * fragment is still attached.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderRefresher;

import java.io.IOException;

import locking.ResourceLocker;
import logging.TaggedLogger;
import text2.LayoutUtils;
import text2.LogFormat;

class BulkReminderMoveUpRunnable implements Runnable {

    final NoteListFragment fragment;
    final long reminderTime;
    final String notebookGuid;
    final String linkedNotebookGuid;
    final String noteGuid;

    BulkReminderMoveUpRunnable(final NoteListFragment fragment, final long reminderTime, final String notebookGuid, final String linkedNotebookGuid, final String noteGuid) {
        this.fragment = fragment;
        this.reminderTime = reminderTime;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.noteGuid = noteGuid;
    }

    public void run() {
        if (NoteListFragment.featureEnabled) {
            TaggedLogger log = NoteListFragment.LOG7;
            LogFormat.appendAndLog(LayoutUtils.newBuilder("bulk moving reminders up if they are >= ").append(this.reminderTime).append(" for ").append(this.notebookGuid).append(" and linked nb: "), this.linkedNotebookGuid, log, null);
        }
        // The bulk shift finishes before this note is scheduled, so the note's time is written
        // after the others have moved.
        this.fragment.bulkMoveReminders(this.notebookGuid, this.linkedNotebookGuid, this.reminderTime, false, 5000);
        try {
            // Example: reminderTime 100000 gives 104999, which is one below the full 5000 step
            // that the bulk shift applies.
            long guaranteedNewReminderTime = this.reminderTime + 5000 - 1;
            ResourceLocker.getInstance().lock(this.noteGuid);
            ReminderAsyncTask.scheduleReminder(Evernote.getAppContext(), this.fragment.getAccount(), this.noteGuid, this.linkedNotebookGuid, ReminderAsyncTask.ReminderPosition.TOP, false, false, guaranteedNewReminderTime, this.noteGuid, guaranteedNewReminderTime);
            ReminderRefresher.refresh(Evernote.getAppContext());
        } finally {
            try {
                // Only an IOException from unlock is caught and logged here. Any other exception
                // from unlock propagates out of run().
                ResourceLocker.getInstance().unlock(this.noteGuid);
            } catch (IOException e) {
                NoteListFragment.LOG7.debugWithThrowable(LayoutUtils.newBuilder("note ").append(this.noteGuid).append("should have been locked but wasn't").toString(), e);
            }
        }
        this.fragment.uiHandler.post(new Runnable() {
            public void run() {
                NoteListFragment noteListFragment = BulkReminderMoveUpRunnable.this.fragment;
                // This runs on the thread behind uiHandler, so both the decrement and the check
                // below happen there rather than on the worker.
                noteListFragment.scrollOffset--;
                if (BulkReminderMoveUpRunnable.this.fragment.isAttachedToActivity() && BulkReminderMoveUpRunnable.this.fragment.scrollOffset == 0) {
                    BulkReminderMoveUpRunnable.this.fragment.setWindowFocusProgress(false);
                }
            }
        });
    }
}
