/*
 * Turns one message into outbound rows and asks the sync service to send them. SendTask.send waits
 * on the given handler, moves to a new thread and writes thread, message, recipients and
 * attachments in one transaction. Only after that write succeeds does it start MessageSyncService
 * with SEND_MESSAGE_ACTION. An IOException is logged and, when errors are to be shown and the
 * fragment is still added, a retry toast appears on the handler's thread.
 */
package com.evernote.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.io.IOException;

import cooperation.CooperationBaseUtils;
import logging.TaggedLogger;
import messagestore.ContextType;
import tiers.ContactType;

/**
 * Sends messages to other users through the message service.
 */
public class MessageSendHelper {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageSendHelper.class);

    /**
     * One send on behalf of a fragment: the message starts a new thread with its recipients (message.to, e-mail
     * addresses separated by commas), written to the outbound tables, and MessageSyncService sends it. A failure to
     * store it is reported on the handler's thread.
     */
    public static class SendTask {
        private final AbstractAccount account;
        private final EvernoteFragment fragment;
        private final Handler handler;
        private final boolean showErrors;

        public SendTask(AbstractAccount account, EvernoteFragment fragment, Handler handler, Boolean showErrors) {
            this.account = account;
            this.fragment = fragment;
            this.handler = handler;
            // A null Boolean counts as false.
            this.showErrors = showErrors != null && showErrors;
        }

        /** Sends message after delayMillis. */
        public void send(final CooperationBaseUtils.NoteAccessResult message, Long delayMillis) {
            // delayMillis is unboxed for postDelayed, so it must not be null; the database work
            // runs on a new thread, not on the handler's.
            handler.postDelayed(() -> new Thread(() -> {
                try {
                    store(message);
                    MessageSyncService.startSyncAction(account, MessageSyncService.SEND_MESSAGE_ACTION, null);
                } catch (IOException e) {
                    LOGGER.errorWithThrowable("send - the message could not be stored", e);
                    // The toast goes back through the handler, and isAdded is checked at that
                    // point, when the fragment may already be gone.
                    handler.post(() -> {
                        if (showErrors && fragment.isAdded()) {
                            ToastUtils.show(R.string.try_again);
                        }
                    });
                }
            }).start(), delayMillis);
        }

        /**
         * Writes the new thread, its message (the text as the thread code writes it), its recipients and the notes or
         * notebook of message.productCode (guids separated by commas) as outbound rows.
         */
        private void store(CooperationBaseUtils.NoteAccessResult message) throws IOException {
            String[] recipients = message.to.split(",");
            long now = System.currentTimeMillis();
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            // All inserts commit together: if anything throws before setTransactionSuccessful,
            // endTransaction rolls every row back.
            db.beginTransaction();
            try {
                ContentValues thread = new ContentValues();
                thread.put("group_thread", recipients.length > 1 ? 1 : 0);
                thread.put("created_at", now);
                long threadId = db.insert("outbound_message_threads", null, thread);
                ContentValues values = new ContentValues();
                values.put("outbound_thread_id", threadId);
                // The text is HTML-encoded inside msg tags, e.g. "a<b" is stored as
                // <msg>a&lt;b</msg>.
                values.put("message_body", "<msg>" + TextUtils.htmlEncode(message.plainText) + "</msg>");
                values.put("sent_at", now);
                long messageId = db.insert("outbound_messages", null, values);
                for (String recipient : recipients) {
                    ContentValues contact = new ContentValues();
                    contact.put("outbound_message_id", messageId);
                    // Each recipient is stored as an e-mail contact whose id and name are both the
                    // trimmed address.
                    contact.put("contact_id", recipient.trim());
                    contact.put("contact_type", ContactType.EMAIL.getValue());
                    contact.put("name", recipient.trim());
                    db.insert("outbound_thread_contacts", null, contact);
                }
                // An empty or null productCode stores no attachments; "g1,g2" stores g1 with
                // ordering 0 and g2 with ordering 1.
                String[] guids = TextUtils.isEmpty(message.productCode) ? new String[0] : message.productCode.split(",");
                for (int i = 0; i < guids.length; i++) {
                    ContentValues attachment = new ContentValues();
                    attachment.put("outbound_message_id", messageId);
                    attachment.put("guid", guids[i]);
                    attachment.put("ordering", i);
                    // A guid found in the local notes table becomes a note attachment with that
                    // title, and with the shard id and user id read from the NoteMessage after
                    // loadNoteInfo.
                    try (Cursor c = db.rawQuery("SELECT title FROM notes WHERE guid=?", new String[]{guids[i]})) {
                        if (c.moveToFirst()) {
                            MessageSyncService.NoteMessage note = new MessageSyncService.NoteMessage();
                            account.getMessageUtil().loadNoteInfo(note, guids[i]);
                            attachment.put("type", ContextType.NOTE.getValue());
                            attachment.put("title", c.getString(0));
                            attachment.put("shard_id", note.getShardId());
                            attachment.put("user_id", note.userId);
                        }
                    }
                    // Anything not found as a note is stored as a notebook owned by the sender
                    // (message.userId); its title is null when the notebooks table has no such
                    // guid either.
                    if (!attachment.containsKey("type")) {
                        try (Cursor c = db.rawQuery("SELECT name FROM notebooks WHERE guid=?", new String[]{guids[i]})) {
                            attachment.put("type", ContextType.NOTEBOOK.getValue());
                            attachment.put("title", c.moveToFirst() ? c.getString(0) : null);
                            attachment.put("user_id", message.userId);
                        }
                    }
                    db.insert("outbound_message_attachments", null, attachment);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
