/*
 * Shifts a notebook's reminders down, then places one note's reminder just below the threshold,
 * and reports back to the fragment through its UI handler. run() first asks the fragment's
 * bulkMoveReminders for a -5000 shift with the flag true. It then locks noteGuid through the
 * ResourceLocker singleton while it schedules that note at the TOP position and refreshes
 * reminders, and it unlocks in a finally block. Last, it posts a decrement of the fragment's
 * shared scrollOffset counter, and the progress indicator is cleared only when that counter
 * reaches zero and the fragment is still attached.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderRefresher;

import locking.ResourceLocker;
import logging.TaggedLogger;
import text2.LayoutUtils;
import text2.LogFormat;

class BulkReminderMoveDownRunnable implements Runnable {

    final NoteListFragment fragment;
    final long reminderTime;
    final String notebookGuid;
    final String linkedNotebookGuid;
    final String noteGuid;

    BulkReminderMoveDownRunnable(final NoteListFragment fragment, final long reminderTime, final String notebookGuid, final String linkedNotebookGuid, final String noteGuid) {
        this.fragment = fragment;
        this.reminderTime = reminderTime;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.noteGuid = noteGuid;
    }

    public void run() {
        if (NoteListFragment.featureEnabled) {
            TaggedLogger log = NoteListFragment.LOG7;
            LogFormat.appendAndLog(LayoutUtils.newBuilder("bulk moving reminders down if they are <= ").append(this.reminderTime).append(" for ").append(this.notebookGuid).append(" and linked nb: "), this.linkedNotebookGuid, log, null);
        }
        // The bulk shift finishes before the note's own reminder is scheduled, so the note's new
        // time is written after the other reminders have moved.
        this.fragment.bulkMoveReminders(this.notebookGuid, this.linkedNotebookGuid, this.reminderTime, true, -5000);
        try {
            // Example: reminderTime 100000 gives 95000, the same 5000 step that the bulk shift
            // above uses.
            long guaranteedNewReminderTime = this.reminderTime - 5000;
            // The lock is taken inside try, so the unlock in finally runs even if scheduling or
            // the refresh throws. If unlock fails, the exception is only logged and not rethrown.
            ResourceLocker.getInstance().lock(this.noteGuid);
            ReminderAsyncTask.scheduleReminder(Evernote.getAppContext(), this.fragment.getAccount(), this.noteGuid, this.linkedNotebookGuid, ReminderAsyncTask.ReminderPosition.TOP, false, false, guaranteedNewReminderTime, this.noteGuid, guaranteedNewReminderTime);
            ReminderRefresher.refresh(Evernote.getAppContext());
        } finally {
            try {
                ResourceLocker.getInstance().unlock(this.noteGuid);
            } catch (Exception e) {
                NoteListFragment.LOG7.debugWithThrowable(LayoutUtils.newBuilder("note ").append(this.noteGuid).append("should have been locked but wasn't").toString(), e);
            }
        }
        this.fragment.uiHandler.post(new Runnable() {
            public void run() {
                NoteListFragment noteListFragment = BulkReminderMoveDownRunnable.this.fragment;
                NoteListFragment noteListFragment2 = BulkReminderMoveDownRunnable.this.fragment;
                // This runs on the thread behind uiHandler, not on the worker, so the counter and
                // the progress view are changed from one place.
                int i = noteListFragment.scrollOffset - 1;
                noteListFragment2.scrollOffset = i;
                if (i == 0 && BulkReminderMoveDownRunnable.this.fragment.isAttachedToActivity()) {
                    BulkReminderMoveDownRunnable.this.fragment.setWindowFocusProgress(false);
                }
            }
        });
    }
}
