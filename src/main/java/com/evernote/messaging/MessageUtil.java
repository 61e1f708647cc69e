package com.evernote.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.provider.NotebookProvider;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import broadcast.Broadcaster;
import messagestore.ContextType;
import space.NoteAccessHelper;
import tiers.Contact;
import tiers.ContactType;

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

    /**
     * Opens the note list of the notebook that a message links to (notebook.id), when the account has it as its own
     * or as a linked notebook; false when it has not (joining a notebook shared by user userId takes the service).
     */
    public boolean viewNotebook(Context context, long userId, NoteAccessHelper.NoteAccessResult notebook, long threadId) {
        NotebookProvider notebooks = account.notebookHelper();
        String guid = notebook.id;
        boolean linked = notebooks.hasLinkedNotebook(guid);
        if (!linked && !notebooks.hasNotebook(guid, false)) {
            return false;
        }
        Intent intent = notebooks.getShareNotebookIntent(guid, notebooks.getNotebookName(guid, linked));
        if (linked) {
            intent.putExtra("LINKED_NB", guid);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        context.startActivity(intent);
        return true;
    }

    /** The participants of every thread of the account, with their identities' names, by thread id. */
    public HashMap<Long, List<ThreadParticipant>> getThreadParticipants() {
        HashMap<Long, List<ThreadParticipant>> participants = new HashMap<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT p.message_thread_id, p.participant_id, CASE WHEN i.name <> '' THEN i.name ELSE i.contact_id END,"
                            + " i.user_id FROM message_thread_participants p LEFT JOIN identities i ON i.identity_id=p.participant_id", null);
            try {
                while (cursor.moveToNext()) {
                    long threadId = cursor.getLong(0);
                    List<ThreadParticipant> list = participants.get(threadId);
                    if (list == null) {
                        list = new ArrayList<>();
                        participants.put(threadId, list);
                    }
                    list.add(new ThreadParticipant(threadId, cursor.getLong(1), cursor.getString(2), cursor.getLong(3)));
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
     * Deletes a thread off the main thread, then tells the open lists (THREAD_STATE_UPDATED). An
     * unsent thread (outbound) is removed with its messages; a synced one has its messages up to
     * the newest marked deleted locally and a message sync is requested.
     */
    public static class DeleteThreadTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final AbstractAccount account;
        private final long threadId;
        private final boolean outbound;

        public DeleteThreadTask(Context context, AbstractAccount account, long threadId, boolean outbound) {
            this.context = context.getApplicationContext();
            this.account = account;
            this.threadId = threadId;
            this.outbound = outbound;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                String[] args = new String[]{String.valueOf(threadId)};
                if (outbound) {
                    db.beginTransaction();
                    try {
                        db.delete("outbound_message_attachments", "outbound_message_id IN (SELECT id FROM outbound_messages WHERE outbound_thread_id=?)", args);
                        db.delete("outbound_thread_contacts", "outbound_message_id IN (SELECT id FROM outbound_messages WHERE outbound_thread_id=?)", args);
                        db.delete("outbound_messages", "outbound_thread_id=?", args);
                        db.delete("outbound_message_threads", "id=?", args);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    db.execSQL("UPDATE message_threads SET local_max_deleted_message_id=max_message_id WHERE message_thread_id=?", args);
                    MessageSyncService.requestSync(account);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Broadcaster.send(context, ServiceLocator.accountManager().putAccountInIntent(
                    new Intent("com.obnevio.action.THREAD_STATE_UPDATED"), account));
        }
    }

    /** The picked recipients as thread participants: their contact (id and type) and user id. */
    public List<Participant> toParticipants(List<RecipientItem> recipients) {
        List<Participant> participants = new ArrayList<>();
        for (RecipientItem recipient : recipients) {
            Contact contact = new Contact();
            contact.setId(recipient.mContactId);
            contact.setType(recipient.mContactType);
            participants.add(new Participant(contact, recipient.mUserId));
        }
        return participants;
    }

    /**
     * Adds the participants, by their stored identity (matched on contact id), to the thread in
     * message_thread_participants; true when one was added.
     */
    public boolean addParticipants(long threadId, List<Participant> participants) {
        boolean added = false;
        try {
            for (Participant participant : participants) {
                Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT identity_id FROM identities WHERE contact_id=?", new String[]{participant.contactId});
                try {
                    while (cursor.moveToNext()) {
                        added |= updateParticipant(threadId, cursor.getLong(0), true);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return added;
    }

    /**
     * The unblocked threads, newest first; with search text, those whose messages, name or
     * attached notes contain it.
     */
    public List<MessageThreadState> getThreads(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            return queryThreads(MessageThreadQueries.unblockedThreadsQuery, new String[0]);
        }
        String sql = MessageThreadQueries.messageBodyFilterQuery + " UNION " + MessageThreadQueries.nameFilterQuery
                + " UNION " + MessageThreadQueries.noteAttachmentFilterQuery + " ORDER BY max_unblocked_unread_message_id DESC";
        // the search text goes in as a parameter at each of the queries' filter places
        String[] parts = sql.split("'%%FILTERTEXT%%'", -1);
        String[] args = new String[parts.length - 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = searchText;
        }
        return queryThreads(TextUtils.join("('%' || ? || '%')", parts), args);
    }

    /** The threads whose other people are all blocked, newest first. */
    public List<MessageThreadState> getBlockedThreads() {
        return queryThreads(MessageThreadQueries.blockedThreadsQuery, new String[0]);
    }

    /** The unblocked threads that the note or notebook (contextType) was attached to, newest first. */
    public List<MessageThreadState> getSuggestedThreads(int contextType, String guid) {
        String sql = MessageThreadQueries.baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN")
                .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN (SELECT message_thread_id FROM message_attachments WHERE type=? AND guid=?)")
                .replace("%SELECT_APPEND%", "")
                .replace("%FROM_APPEND%", "")
                .replace("%HAVING%", "") + " ORDER BY max_unblocked_unread_message_id DESC";
        return queryThreads(sql, new String[]{String.valueOf(contextType), guid});
    }

    /**
     * Rows of the MessageThreadQueries thread queries as thread states. The list screens take
     * lastReadMessageId as the thread's id, so the thread id is kept there. A thread deleted up to its
     * newest message, here (local_max_deleted_message_id) or at the service (max_deleted_message_id),
     * is left out until a newer message comes.
     */
    protected List<MessageThreadState> queryThreads(String sql, String[] args) {
        List<MessageThreadState> threads = new ArrayList<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    long deletedUpTo = Math.max(cursor.getLong(7), cursor.getLong(8));
                    if (deletedUpTo > 0 && cursor.getLong(2) <= deletedUpTo) {
                        continue;
                    }
                    MessageThreadState thread = new MessageThreadState();
                    thread.lastReadMessageId = cursor.getLong(0);
                    thread.subject = cursor.getString(1);
                    thread.maxMessageId = cursor.getLong(2);
                    thread.updatedAt = cursor.getLong(5);
                    thread.localLastRead = cursor.getLong(6);
                    thread.title = cursor.getString(9);
                    try (Cursor sender = account.getDatabase().getReadableDatabase().rawQuery("SELECT CASE WHEN name <> ''"
                            + " THEN name ELSE contact_id END FROM identities WHERE user_id=? LIMIT 1", new String[]{cursor.getString(4)})) {
                        thread.senderName = sender.moveToFirst() ? sender.getString(0) : null;
                    }
                    threads.add(thread);
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return threads;
    }

    /** Removes the people with these contacts from the thread; true when one was removed. */
    public boolean removeContacts(List<Contact> contacts, long threadId) {
        boolean removed = false;
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            for (Contact contact : contacts) {
                removed |= db.delete("message_thread_participants", "message_thread_id=? AND participant_id IN"
                        + " (SELECT identity_id FROM identities WHERE contact_id=?)",
                        new String[]{String.valueOf(threadId), contact.getId()}) > 0;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return removed;
    }

    /** The notebooks attached to the thread's messages after its deletion (Delete chat), one per guid, in attachment order. */
    public List<ThreadAttachment> getAttachments(long threadId) {
        return queryAttachments(threadId, ContextType.NOTEBOOK, true);
    }

    /**
     * The notes attached to the thread's messages after its deletion (Delete chat), in attachment order; with distinct set, a note
     * attached more than once is listed once.
     */
    public List<ThreadAttachment> getLinkedNotes(long threadId, boolean distinct) {
        return queryAttachments(threadId, ContextType.NOTE, distinct);
    }

    protected List<ThreadAttachment> queryAttachments(long threadId, ContextType type, boolean distinct) {
        List<ThreadAttachment> attachments = new ArrayList<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT guid, title, snippet, shard_id, user_id FROM message_attachments"
                            + " WHERE message_thread_id=? AND type=? AND message_id > IFNULL((SELECT MAX(IFNULL(max_deleted_message_id, 0),"
                            + " IFNULL(local_max_deleted_message_id, 0)) FROM message_threads t WHERE t.message_thread_id=message_attachments.message_thread_id), 0)"
                            + (distinct ? " GROUP BY guid ORDER BY MIN(message_id)" : " ORDER BY message_id, ordering"),
                    new String[]{String.valueOf(threadId), String.valueOf(type.getValue())});
            try {
                while (cursor.moveToNext()) {
                    ThreadAttachment attachment = new ThreadAttachment();
                    attachment.guid = cursor.getString(0);
                    attachment.type = type;
                    attachment.title = cursor.getString(1);
                    attachment.snippet = cursor.getString(2);
                    attachment.shardId = cursor.getString(3);
                    attachment.userId = cursor.getInt(4);
                    attachments.add(attachment);
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return attachments;
    }

    /** The people of the thread, from message_thread_participants joined with their identities. */
    public List<ParticipantEntry> getParticipants(Context context, long threadId) {
        List<ParticipantEntry> entries = new ArrayList<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT i.identity_id, i.contact_id, i.name, i.contact_type, i.photo_url, i.user_id, i.same_business"
                            + " FROM message_thread_participants p INNER JOIN identities i ON p.participant_id=i.identity_id"
                            + " WHERE p.message_thread_id=?",
                    new String[]{String.valueOf(threadId)});
            try {
                while (cursor.moveToNext()) {
                    ParticipantEntry entry = new ParticipantEntry();
                    entry.id = cursor.getInt(0);
                    Contact contact = new Contact();
                    contact.setId(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setType(ContactType.findByValue(cursor.getInt(3)));
                    contact.setPhotoUrl(cursor.getString(4));
                    entry.contact = contact;
                    entry.userId = cursor.getLong(5);
                    entry.sameBusiness = cursor.getInt(6) != 0;
                    entries.add(entry);
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return entries;
    }

    /**
     * Fills the message's shard and owner for the note guid: its linked notebook's for a linked
     * note, otherwise the account's own.
     */
    public void loadNoteInfo(MessageSyncService.NoteMessage message, String guid) {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT l.shard_id, l.user_id FROM linked_notes n INNER JOIN remote_notebooks l "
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

    /** Gives the attachment the shard of the note guid, as loadNoteInfo finds it, before it is queued. */
    public void queue(messagestore.MessageAttachment message, String guid) {
        MessageSyncService.NoteMessage note = new MessageSyncService.NoteMessage();
        loadNoteInfo(note, guid);
        message.setShardId(note.getShardId());
    }
}
