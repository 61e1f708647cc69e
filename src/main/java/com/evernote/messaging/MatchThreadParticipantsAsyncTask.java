/*
 * Runs one database query in the background that lists, for each message thread, the contact ids
 * of its people other than the account's user. It groups those ids into one set per thread and
 * keeps the threads whose set equals the set of the given participants' contact ids. onPostExecute
 * then hands the result, or the IOException that stopped the query, to the callback on the main
 * thread.
 */
package com.evernote.messaging;

import android.database.Cursor;
import android.os.AsyncTask;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.AbstractAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the threads whose people (other than the user) are exactly the given participants, matched
 * on contact id. The result is a List of their thread ids (Long).
 */
public class MatchThreadParticipantsAsyncTask extends AsyncTask<Void, Void, List<Long>> {
    private final AbstractAccount account;
    private final List<Participant> participants;
    private final AsyncCallback callback;
    /**
     * Set when the query fails; the callback then gets it beside a null result.
     */
    private Exception error;

    public MatchThreadParticipantsAsyncTask(AbstractAccount account, List<Participant> participants, AsyncCallback callback) {
        this.account = account;
        this.participants = participants;
        this.callback = callback;
    }

    @Override
    protected List<Long> doInBackground(Void... params) {
        // A set, so duplicate participants count once and order doesn't matter: [a, b, a] and [b,
        // a] both give {a, b}.
        Set<String> wanted = new HashSet<>();
        for (Participant participant : participants) {
            wanted.add(participant.contactId);
        }
        Map<Long, Set<String>> threads = new HashMap<>();
        try {
            // Rows for the account's own user are left out, so the user's own presence never stops
            // a thread from matching.
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT p.message_thread_id, i.contact_id FROM message_thread_participants p INNER JOIN identities i"
                            + " ON p.participant_id=i.identity_id WHERE i.user_id IS NULL OR i.user_id<>?",
                    new String[]{String.valueOf(account.getUserId())});
            try {
                while (cursor.moveToNext()) {
                    // One set per thread id, grown row by row; a null contact_id goes into the set
                    // like any other value.
                    Set<String> contacts = threads.get(cursor.getLong(0));
                    if (contacts == null) {
                        contacts = new HashSet<>();
                        threads.put(cursor.getLong(0), contacts);
                    }
                    contacts.add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            error = e;
            return null;
        }
        // Every thread in the map has at least one row, so an empty participants list matches no
        // thread.
        List<Long> matches = new ArrayList<>();
        for (Map.Entry<Long, Set<String>> thread : threads.entrySet()) {
            if (thread.getValue().equals(wanted)) {
                matches.add(thread.getKey());
            }
        }
        return matches;
    }

    @Override
    protected void onPostExecute(List<Long> result) {
        if (callback != null) {
            callback.onResult(error, result);
        }
    }
}
