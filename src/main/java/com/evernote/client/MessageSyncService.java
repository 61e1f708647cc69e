/*
 * Runs message-store work as queued job intents, one account per intent: the static helpers put
 * the account and an action into an intent, and onHandleWork does the work and then broadcasts a
 * done intent. A send action first writes the new message into the outbound tables, sends every
 * queued thread change and unsent message, and then syncs. Any other action only syncs. The local
 * database is the state carried between runs: unsent rows stay with sent=0 until a later run gets
 * them through. Every exchange with the server goes through call, and a reply holding a "message"
 * key is read as the service's refusal or error.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.util.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import broadcast.Broadcaster;
import logging.TaggedLogger;
import messages.OutgoingMessage;
import messages.ThreadChange;
import messagestore.MessageAttachment;
import network.HttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Background work with the message store: syncing an account's message threads, polling, and
 * sending queued messages. Each request is an intent action for one account.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageSyncService.class);

    /**
     * onHandleWork only tests for SEND_MESSAGE_ACTION. SYNC_ACTION, POLLING_SYNC_ACTION or any
     * other action runs just the sync.
     */
    public static final String SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.SYNC_ACTION";
    public static final String SEND_MESSAGE_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION";
    public static final String POLLING_SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION";

    /**
     * EXTRA_THREAD_ID also goes on the done broadcast, carrying the thread of a message that was
     * just queued.
     */
    public static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";
    public static final String EXTRA_OUTGOING_MESSAGE = "EXTRA_OUTGOING_MESSAGE";
    public static final String EXTRA_THREAD_CHANGE = "EXTRA_THREAD_CHANGE";

    /**
     * An attachment of a message, with the access level (privilege) the recipients get to it.
     */
    public static class SyncAttachment extends MessageAttachment {
        public int privilege;
    }

    /** A note attachment of a message, with the id of the user who owns the note. */
    public static class NoteMessage extends MessageAttachment {
        public int userId;
    }

    /** Syncs all message threads of the account. */
    public static void requestSync(@NonNull AbstractAccount account) {
        startSyncAction(account, SYNC_ACTION, null);
    }

    /** Syncs the account's messages, starting with the given thread. */
    public static void requestSync(@NonNull AbstractAccount account, long threadId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_THREAD_ID, threadId);
        startSyncAction(account, SYNC_ACTION, extras);
    }

    /**
     * Queues the action for the account; the extras travel with it.
     */
    public static void startSyncAction(@NonNull AbstractAccount account, @NonNull String action, @Nullable Bundle extras) {
        // The intent carries no component. enqueueWork with this class is what routes it here.
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // onHandleWork reads the account back with getAccountFromIntent, so this step is required.
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        enqueueWork(MessageSyncService.class, intent);
    }

    /**
     * Queues the message, with the change to its thread (such as joining it), to be sent.
     */
    public static void sendMessage(@NonNull AbstractAccount account, @NonNull OutgoingMessage message, @Nullable ThreadChange threadChange) {
        Bundle extras = new Bundle();
        // The message goes in by putSerializable, so it reaches the worker as a serialized copy
        // and not as the caller's object.
        extras.putSerializable(EXTRA_OUTGOING_MESSAGE, message);
        extras.putSerializable(EXTRA_THREAD_CHANGE, threadChange);
        startSyncAction(account, SEND_MESSAGE_ACTION, extras);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // For an account that isn't valid, the work is dropped and no done broadcast goes out.
        AbstractAccount account = ServiceLocator.accountManager().getAccountFromIntent(intent);
        if (!account.isValid()) {
            LOGGER.info("onHandleWork(): account not valid, dropped: " + intent.getAction());
            return;
        }
        // The done intent is built before any work so that both the success path and the failure
        // path fill in the same intent.
        Intent done = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");
        try {
            // This stays null for a sync-only run, so the done intent's "message" is null unless
            // the sync throws.
            String error = null;
            if (SEND_MESSAGE_ACTION.equals(intent.getAction())) {
                OutgoingMessage message = (OutgoingMessage) intent.getSerializableExtra(EXTRA_OUTGOING_MESSAGE);
                if (message != null) {
                    // The message is stored before sending, so sendOutbound sends it together with
                    // any older rows still unsent. If the send fails, it stays queued.
                    storeOutbound(account, message);
                    done.putExtra(EXTRA_THREAD_ID, message.getMessageThreadId());
                }
                error = sendOutbound(account);
            }
            // Syncing after sending brings back, in the same run, the thread and server ids of
            // what was just sent. If sendOutbound throws, the sync is skipped.
            sync(account, done);
            // Only the last refusal from sendOutbound is reported, and only when the sync
            // succeeded. A thrown error replaces it in the catch below.
            done.putExtra("message", error);
        } catch (IOException | JSONException e) {
            LOGGER.errorWithThrowable("onHandleWork(): " + intent.getAction() + " failed", e);
            done.putExtra("message", e.getMessage());
        }
        // Every valid account gets exactly one done broadcast, on success or failure, tagged with
        // that account.
        Broadcaster.send(this, ServiceLocator.accountManager().putAccountInIntent(done, account));
    }

    /** Writes a message of an existing thread as an unsent outbound message of that thread. */
    public static void storeOutbound(AbstractAccount account, OutgoingMessage message) throws IOException {
        // Reuses the outbound thread row for this message_thread_id, with -1 meaning none was
        // found. For example, the first reply in thread 42 creates a row, and a second reply in
        // thread 42 reuses it.
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        long outboundThreadId;
        try (Cursor c = db.rawQuery("SELECT id FROM outbound_message_threads WHERE message_thread_id=?",
                new String[]{String.valueOf(message.getMessageThreadId())})) {
            outboundThreadId = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (outboundThreadId < 0) {
            ContentValues thread = new ContentValues();
            thread.put("message_thread_id", message.getMessageThreadId());
            thread.put("created_at", System.currentTimeMillis());
            outboundThreadId = db.insert("outbound_message_threads", null, thread);
        }
        ContentValues values = new ContentValues();
        values.put("outbound_thread_id", outboundThreadId);
        values.put("message_body", message.getBody());
        values.put("sent_at", System.currentTimeMillis());
        // The flag is stored as 1 or 0, which sendOutbound and sync both read back as non-zero for
        // true.
        values.put("reshare_message", message.isReshareMessage() ? 1 : 0);
        db.insert("outbound_messages", null, values);
    }

    /**
     * Sends the unsent thread changes and messages (a new thread's first one to its recipients, with its attachments)
     * and marks each sent; the service's refusal of a message (such as an unknown recipient) is returned and the message
     * marked refused (sent -1), so that it isn't sent again with every later one; the others go on.
     */
    private String sendOutbound(AbstractAccount account) throws IOException, JSONException {
        // Thread changes go first, in id order, so that a change such as joining a thread reaches
        // the service before the messages that follow it.
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        String error = null;
        try (Cursor c = db.rawQuery("SELECT id, message_thread_id, string_value, change_type, identity_id"
                + " FROM outbound_message_thread_changes ORDER BY id", null)) {
            while (c.moveToNext()) {
                JSONObject change = new JSONObject().put("threadId", c.getLong(1)).put("stringValue", c.getString(2))
                        .put("changeType", c.getInt(3)).put("identityId", c.getLong(4));
                JSONObject reply = call(account, "change", change);
                if (reply.has("message")) {
                    error = reply.getString("message");
                }
                // The row is deleted even when the service refused it, so each change is attempted
                // only once. Its refusal only sets error.
                db.delete("outbound_message_thread_changes", "id=?", new String[]{c.getString(0)});
            }
        }
        // Only rows with sent=0 are picked up. Messages already sent (1) or refused (-1) are left
        // out.
        try (Cursor c = db.rawQuery("SELECT m.id, m.outbound_thread_id, t.message_thread_id, m.message_body, m.reshare_message"
                + " FROM outbound_messages m INNER JOIN outbound_message_threads t ON t.id=m.outbound_thread_id"
                + " WHERE m.sent=0 ORDER BY m.id", null)) {
            while (c.moveToNext()) {
                String[] messageId = {c.getString(0)};
                // A null server thread id means a thread the service doesn't have yet. It is sent
                // as 0, and the threadId in the reply is written back below so that later messages
                // join that thread.
                JSONObject message = new JSONObject().put("threadId", c.isNull(2) ? 0 : c.getLong(2))
                        .put("body", c.getString(3)).put("reshare", c.getInt(4) != 0);
                JSONArray recipients = new JSONArray();
                // Recipients and attachments are both keyed by the outbound message's local id.
                try (Cursor r = db.rawQuery("SELECT contact_id, contact_type, name FROM outbound_thread_contacts"
                        + " WHERE outbound_message_id=?", messageId)) {
                    while (r.moveToNext()) {
                        recipients.put(new JSONObject().put("contactId", r.getString(0)).put("contactType", r.getInt(1))
                                .put("name", r.getString(2)));
                    }
                }
                JSONArray attachments = new JSONArray();
                try (Cursor a = db.rawQuery("SELECT guid, type, title, snippet, shard_id, user_id, note_store_url, ordering"
                        + " FROM outbound_message_attachments WHERE outbound_message_id=? ORDER BY ordering", messageId)) {
                    while (a.moveToNext()) {
                        attachments.put(new JSONObject().put("guid", a.getString(0)).put("type", a.getInt(1))
                                .put("title", a.getString(2)).put("snippet", a.getString(3)).put("shardId", a.getString(4))
                                .put("userId", a.getInt(5)).put("noteStoreUrl", a.getString(6)).put("ordering", a.getInt(7)));
                    }
                }
                // If call throws here, for example on a non-JSON reply, the loop stops. Messages
                // marked before that stay marked, and the rest stay at sent=0 for a later run.
                JSONObject reply = call(account, "send", message.put("recipients", recipients).put("attachments", attachments));
                ContentValues sent = new ContentValues();
                if (reply.has("message")) {
                    error = reply.getString("message");
                    sent.put("sent", -1); // refused: kept, and not sent again
                    db.update("outbound_messages", sent, "id=?", messageId);
                    // A refused message skips the thread update, so its outbound thread keeps
                    // whatever server id it had.
                    continue;
                }
                ContentValues thread = new ContentValues();
                // A reply without "threadId" throws a JSONException here, which ends the run
                // before this message is marked sent.
                thread.put("message_thread_id", reply.getLong("threadId"));
                db.update("outbound_message_threads", thread, "id=?", new String[]{c.getString(1)});
                sent.put("sent", 1);
                db.update("outbound_messages", sent, "id=?", messageId);
            }
        }
        // The result is the last refusal message seen, or null when the service accepted
        // everything.
        return error;
    }

    /**
     * Brings the account's threads, their people and the messages after the newest one held into the database; the
     * sync-done broadcast {@code done} says whether attachments or people came. The threads deleted here that the
     * service doesn't hold as deleted go with it, and each thread's deletion as the service holds it comes back.
     */
    private void sync(AbstractAccount account, Intent done) throws IOException, JSONException {
        // Collects each thread whose local deletion mark is ahead of the server's. IFNULL counts a
        // thread never synced as 0. For example, a local mark of 120 against a server mark of 100
        // is sent as threadId with maxDeletedMessageId 120.
        JSONArray deleted = new JSONArray();
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT message_thread_id, local_max_deleted_message_id"
                + " FROM message_threads WHERE local_max_deleted_message_id > IFNULL(max_deleted_message_id, 0)", null)) {
            while (c.moveToNext()) {
                deleted.put(new JSONObject().put("threadId", c.getLong(0)).put("maxDeletedMessageId", c.getLong(1)));
            }
        }
        // afterMessageId asks only for messages newer than the newest one already stored.
        JSONObject reply = call(account, "sync", new JSONObject().put("afterMessageId", account.getMessageUtil().getLastMessageId())
                .put("deleted", deleted));
        // An error reply stops the sync before any write, and onHandleWork reports its text.
        if (reply.has("message")) {
            throw new IOException(reply.getString("message"));
        }
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        // All writes share one transaction. A missing required key (JSONException) part way
        // through rolls back everything this sync wrote.
        db.beginTransaction();
        try {
            JSONArray identities = reply.getJSONArray("identities");
            for (int i = 0; i < identities.length(); i++) {
                JSONObject identity = identities.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("contact_id", identity.getString("contactId"));
                values.put("name", identity.optString("name"));
                values.put("contact_type", identity.getInt("contactType"));
                values.put("user_id", identity.getLong("userId"));
                String[] id = {String.valueOf(identity.getLong("id"))};
                // This is an update-then-insert keyed by identity_id. Only identities that weren't
                // stored before set EXTRA_HAS_NEW_IDENTITIES.
                if (db.update("identities", values, "identity_id=?", id) == 0) {
                    values.put("identity_id", identity.getLong("id"));
                    db.insert("identities", null, values);
                    done.putExtra("EXTRA_HAS_NEW_IDENTITIES", true);
                }
            }
            JSONArray threads = reply.getJSONArray("threads");
            for (int i = 0; i < threads.length(); i++) {
                JSONObject thread = threads.getJSONObject(i);
                String[] id = {String.valueOf(thread.getLong("id"))};
                JSONArray participants = thread.getJSONArray("participants");
                ContentValues values = new ContentValues();
                // A JSON null name becomes SQL NULL instead of text.
                values.put("name", thread.isNull("name") ? null : thread.getString("name"));
                values.put("max_message_id", thread.getLong("maxMessageId"));
                // optLong gives 0 when the service leaves out the deletion mark.
                values.put("max_deleted_message_id", thread.optLong("maxDeletedMessageId"));
                // More than two participants marks a group thread: 3 gives 1, and 2 gives 0.
                values.put("group_thread", participants.length() > 2 ? 1 : 0);
                if (db.update("message_threads", values, "message_thread_id=?", id) == 0) {
                    values.put("message_thread_id", thread.getLong("id"));
                    // A new thread whose server id was written back to an outbound thread by
                    // sendOutbound is linked to that outbound thread here.
                    try (Cursor c = db.rawQuery("SELECT id FROM outbound_message_threads WHERE message_thread_id=?", id)) {
                        if (c.moveToFirst()) {
                            values.put("original_outbound_thread_id", c.getLong(0));
                        }
                    }
                    db.insert("message_threads", null, values);
                }
                // The participant list is replaced as a whole, so people who left the thread are
                // dropped.
                db.delete("message_thread_participants", "message_thread_id=?", id);
                for (int p = 0; p < participants.length(); p++) {
                    ContentValues participant = new ContentValues();
                    participant.put("message_thread_id", thread.getLong("id"));
                    participant.put("participant_id", participants.getLong(p));
                    db.insert("message_thread_participants", null, participant);
                }
            }
            JSONArray messages = reply.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("message_id", message.getLong("id"));
                values.put("message_thread_id", message.getLong("threadId"));
                values.put("sender_id", message.getLong("senderId"));
                values.put("sent_at", message.getLong("sentAt"));
                values.put("message_body", message.optString("body"));
                values.put("reshare_message", message.optBoolean("reshare") ? 1 : 0);
                // A row that clashes with a stored message is skipped and not replaced, so a
                // message that arrives again changes nothing.
                db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                JSONArray attachments = message.optJSONArray("attachments");
                // attachments is optional; when it is null, the loop body never runs.
                for (int a = 0; attachments != null && a < attachments.length(); a++) {
                    JSONObject attachment = attachments.getJSONObject(a);
                    ContentValues row = new ContentValues();
                    row.put("message_id", message.getLong("id"));
                    row.put("message_thread_id", message.getLong("threadId"));
                    row.put("guid", attachment.getString("guid"));
                    row.put("type", attachment.getInt("type"));
                    row.put("title", attachment.optString("title", null));
                    row.put("snippet", attachment.optString("snippet", null));
                    row.put("shard_id", attachment.optString("shardId", null));
                    row.put("user_id", attachment.optInt("userId"));
                    row.put("note_store_url", attachment.optString("noteStoreUrl", null));
                    row.put("ordering", attachment.optInt("ordering"));
                    db.insertWithOnConflict("message_attachments", null, row, SQLiteDatabase.CONFLICT_IGNORE);
                    // The flag is set for each attachment in the reply, even one whose insert was
                    // skipped as a clash.
                    done.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                }
            }
            // endTransaction commits only after this mark. On any exception it rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Posts {@code body} to the service's message store call {@code name} and returns its answer. */
    private static JSONObject call(AbstractAccount account, String name, JSONObject body) throws IOException, JSONException {
        // The URL is the account's service URL plus /third/message-store/ and the call name. The
        // auth token travels in an "auth" header.
        Request request = new Request.Builder()
                .url(account.getAccountInfo().getServiceUrl() + "/third/message-store/" + name)
                .addHeader("auth", account.getAccountInfo().getAuthToken())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody reply = response.body();
            String text = reply == null ? "" : reply.string();
            // Any body that doesn't start with "{", such as an empty body or an HTML page, becomes
            // an IOException carrying the HTTP code, for example "message store sync: 502". A JSON
            // body is parsed whatever the status code.
            if (!text.startsWith("{")) {
                throw new IOException("message store " + name + ": " + response.code());
            }
            return new JSONObject(text);
        }
    }
}
