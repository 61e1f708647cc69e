package com.evernote.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;
import messages.OutgoingMessage;
import messages.ThreadChange;
import messagestore.MessageAttachment;

/**
 * Background work with the message store: syncing an account's message threads, polling, and
 * sending queued messages. Each request is an intent action for one account.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageSyncService.class);

    public static final String SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.SYNC_ACTION";
    public static final String SEND_MESSAGE_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION";
    public static final String POLLING_SYNC_ACTION = "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION";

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
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        enqueueWork(MessageSyncService.class, intent);
    }

    /**
     * Queues the message, with the change to its thread (such as joining it), to be sent.
     */
    public static void sendMessage(@NonNull AbstractAccount account, @NonNull OutgoingMessage message, @Nullable ThreadChange threadChange) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_OUTGOING_MESSAGE, message);
        extras.putSerializable(EXTRA_THREAD_CHANGE, threadChange);
        startSyncAction(account, SEND_MESSAGE_ACTION, extras);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AbstractAccount account = ServiceLocator.accountManager().getAccountFromIntent(intent);
        if (!account.isValid()) {
            LOGGER.info("onHandleWork(): account not valid, dropped: " + intent.getAction());
            return;
        }
        // The exchange with the message store goes through the account's session, which is not here.
        LOGGER.info("onHandleWork(): " + intent.getAction() + " for " + account.getUserId()
                + ", thread " + intent.getLongExtra(EXTRA_THREAD_ID, -1L));
    }
}
