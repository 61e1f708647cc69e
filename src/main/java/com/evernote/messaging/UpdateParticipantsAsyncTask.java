/*
 * Runs the removal on a background thread. For each given user id, it finds the thread's
 * participant rows whose identity has that user id and has the message util update each one. It
 * requests a single sync afterwards if any update reported true. The result and any IOException
 * are handed to the callback on the main thread.
 */
package com.evernote.messaging;

import android.database.Cursor;
import android.os.AsyncTask;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes people (by user id) from a thread: their rows leave message_thread_participants and a
 * message sync of the thread is requested. The result is TRUE when a row was removed, null when
 * none was.
 */
public class UpdateParticipantsAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final AbstractAccount account;
    private final long threadId;
    private final AsyncCallback callback;
    /**
     * With the default empty list, the task removes nothing and reports a null result.
     */
    private List<Long> participantsToRemove = new ArrayList<>();
    private Exception error;

    public UpdateParticipantsAsyncTask(AbstractAccount account, long threadId, AsyncCallback callback) {
        this.account = account;
        this.threadId = threadId;
        this.callback = callback;
    }

    /**
     * doInBackground reads this list, so it must be set before the task is executed.
     */
    public void setParticipantsToRemove(List<Long> userIds) {
        participantsToRemove = userIds;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean removed = false;
        try {
            for (Long userId : participantsToRemove) {
                // A user id can match several participant rows of the thread, so every row the
                // cursor returns is updated.
                Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT p.participant_id FROM message_thread_participants p INNER JOIN identities i"
                                + " ON p.participant_id=i.identity_id WHERE p.message_thread_id=? AND i.user_id=?",
                        new String[]{String.valueOf(threadId), String.valueOf(userId)});
                try {
                    while (cursor.moveToNext()) {
                        // Once any update reports true, the OR keeps removed true for the rest of
                        // the loop.
                        removed |= account.getMessageUtil().updateParticipant(threadId, cursor.getLong(0), false);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IOException e) {
            // An IOException skips the remaining user ids and the sync request, and reports null
            // together with the error.
            error = e;
            return null;
        }
        if (removed) {
            MessageSyncService.requestSync(account, threadId);
        }
        // Nothing removed is reported as null rather than FALSE, so callers can't tell it apart
        // from a failure by the result alone.
        return removed ? Boolean.TRUE : null;
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // The callback gets a non-null error only after an IOException; otherwise it gets null
            // and the result.
            callback.onResult(error, result);
        }
    }
}
