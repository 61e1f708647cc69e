package com.evernote.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The message threads of one account.
 */
public class MessageUtil {

    protected final AbstractAccount account;

    protected MessageUtil(AbstractAccount account) {
        this.account = account;
    }

    public static MessageUtil create(AbstractAccount account) {
        return new MessageUtil(account);
    }

    /** The id of the account's newest message, or 0 without messages. */
    public long getLastMessageId() {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery("SELECT MAX(message_id) FROM messages", null);
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the participant to the thread, or removes it, in message_thread_participants; true when
     * a row was written or removed.
     */
    public boolean updateParticipant(long threadId, long participantId, boolean add) {
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            if (add) {
                ContentValues values = new ContentValues();
                values.put("message_thread_id", threadId);
                values.put("participant_id", participantId);
                return db.insertWithOnConflict("message_thread_participants", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
            }
            return db.delete("message_thread_participants", "message_thread_id=? AND participant_id=?",
                    new String[]{String.valueOf(threadId), String.valueOf(participantId)}) > 0;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The participants of every thread of the account, by thread id. */
    public HashMap<Long, List<ThreadParticipant>> getThreadParticipants() {
        HashMap<Long, List<ThreadParticipant>> participants = new HashMap<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT message_thread_id, participant_id FROM message_thread_participants", null);
            try {
                while (cursor.moveToNext()) {
                    long threadId = cursor.getLong(0);
                    List<ThreadParticipant> list = participants.get(threadId);
                    if (list == null) {
                        list = new ArrayList<>();
                        participants.put(threadId, list);
                    }
                    list.add(new ThreadParticipant(threadId, cursor.getLong(1)));
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return participants;
    }

    /**
     * Fills the message's shard and owner for the note guid: its linked notebook's for a linked
     * note, otherwise the account's own.
     */
    public void loadNoteInfo(MessageSyncService.NoteMessage message, String guid) {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT l.shard_id, l.user_id FROM linked_notes n INNER JOIN linked_notebooks l "
                            + "ON n.linked_notebook_guid=l.guid WHERE n.guid=?", new String[]{guid});
            try {
                if (cursor.moveToFirst()) {
                    message.setShardId(cursor.getString(0));
                    message.userId = cursor.getInt(1);
                    return;
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        message.setShardId(account.info().getShardId());
        message.userId = account.getUserId();
    }
}
