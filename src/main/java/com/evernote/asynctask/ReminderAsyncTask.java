package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import java.io.IOException;

import logging.TaggedLogger;

/**
 * Sets, removes, completes or reorders the reminder of one note in the background. A reminder
 * lives in the note's columns: task_date (its order in the reminder list), task_due_date (when it
 * is due) and task_complete_date (when it was done). Each change is broadcast as REMINDER_UPDATED
 * with the note's guid. The callback gets the error, or null.
 */
public class ReminderAsyncTask extends AsyncTask<Void, Void, Exception> {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ReminderAsyncTask.class);

    /** Where a reminder goes in the reminder list. */
    public enum ReminderPosition {
        TOP,
        BOTTOM
    }

    private final Context context;
    private final AbstractAccount account;
    private final String noteGuid;
    private final String linkedNotebookGuid;
    private final AsyncCallback callback;
    private ContentValues values;
    private boolean markDirty;
    private boolean requestSync;
    private boolean linked;

    public ReminderAsyncTask(Context context, AbstractAccount account, String noteGuid, String linkedNotebookGuid,
                             AsyncCallback callback) {
        this.context = context;
        this.account = account;
        this.noteGuid = noteGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
        this.linked = linkedNotebookGuid != null;
    }

    /** Adds a reminder due at dueTime, on top of the reminder list. */
    public void addReminder(long dueTime, boolean markDirty, boolean requestSync, boolean linked) {
        ContentValues cv = new ContentValues();
        cv.put("task_date", System.currentTimeMillis());
        cv.put("task_due_date", dueTime);
        cv.putNull("task_complete_date");
        run(cv, markDirty, requestSync, linked || this.linked);
    }

    /** Removes the note's reminder; with keepTaskOrder only its date, and it stays in the reminder list. */
    public void start(boolean markDirty, boolean requestSync, boolean keepTaskOrder) {
        ContentValues cv = new ContentValues();
        if (!keepTaskOrder) {
            cv.putNull("task_date");
        }
        cv.putNull("task_due_date");
        cv.putNull("task_complete_date");
        run(cv, markDirty, requestSync, linked);
    }

    public void markDone(boolean markDirty, boolean requestSync) {
        ContentValues cv = new ContentValues();
        cv.put("task_complete_date", System.currentTimeMillis());
        run(cv, markDirty, requestSync, linked);
    }

    public void markUndone(boolean markDirty, boolean requestSync) {
        ContentValues cv = new ContentValues();
        cv.putNull("task_complete_date");
        run(cv, markDirty, requestSync, linked);
    }

    private void run(ContentValues cv, boolean markDirty, boolean requestSync, boolean linked) {
        this.values = cv;
        this.markDirty = markDirty;
        this.requestSync = requestSync;
        this.linked = linked;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            update(context, account, noteGuid, linked, values, markDirty, requestSync);
            return null;
        } catch (Exception e) {
            LOG.errorWithThrowable("reminder update failed", e);
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (callback != null) {
            callback.onResult(error, error == null ? noteGuid : null);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private static void update(Context context, AbstractAccount account, String guid, boolean linked,
                               ContentValues values, boolean markDirty, boolean requestSync) throws IOException {
        if (markDirty) {
            values.put("dirty", 1);
        }
        String table = linked ? "linked_notes" : "notes";
        account.getDatabase().getWritableDatabase().update(table, values, "guid=?", new String[]{guid});
        context.sendBroadcast(new Intent("com.obnevio.action.REMINDER_UPDATED").putExtra("guid", guid));
        if (requestSync) {
            SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.FOREGROUND, false),
                    "reminder changed");
        }
    }

    /**
     * Puts the reminder of targetGuid (else noteGuid) at newOrder in the reminder list: the slot
     * freed at freedOrder when the position is TOP. Runs on the calling thread.
     */
    public static void scheduleReminder(Context context, AbstractAccount account, String noteGuid,
                                        String linkedNotebookGuid, ReminderPosition position, boolean markDirty,
                                        boolean requestSync, long freedOrder, String targetGuid, long newOrder) {
        ContentValues cv = new ContentValues();
        cv.put("task_date", position == ReminderPosition.TOP ? freedOrder : newOrder);
        try {
            update(context, account, targetGuid != null ? targetGuid : noteGuid, linkedNotebookGuid != null, cv,
                    markDirty, requestSync);
        } catch (IOException e) {
            LOG.errorWithThrowable("reminder update failed", e);
        }
    }
}
