/*
 * Starts a web clipper service run for an account in response to three app broadcasts: app start,
 * completion of a sync other than a foreground one, and upload of a web clip note. Each case uses
 * the account carried in the intent and falls back to the account manager's current account.
 * Unknown actions are ignored.
 */
package com.evernote.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;
import share.NoteType;

public class ClipperBroadcastReceiver extends BroadcastReceiver {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ClipperBroadcastReceiver.class);

    public ClipperBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent or action is logged as an error and dropped without enqueuing anything.
        if (intent == null) {
            LOG.errorWithThrowable("onReceive - intent is null; aborting", null);
            return;
        }
        String action = intent.getAction();
        LOG.debugWithThrowable("onReceive action = " + action, null);
        if (action == null) {
            LOG.errorWithThrowable("onReceive - action is null; aborting", null);
            return;
        }
        switch (action) {
            case "com.obnevio.action.APP_STARTED":
                AccountManager accountManager = ServiceLocator.accountManager();
                AbstractAccount account = accountManager.getAccountFromIntent(intent);
                WebClipperService.enqueue(account == null ? accountManager.getAccount() : account);
                break;

            case "com.obnevio.action.SYNC_DONE":
            	// A missing extra yields -1 and still enqueues a run. Only a value equal to
            	// FOREGROUND's ordinal skips it.
            	int mode = intent.getIntExtra("sync_type", -1);
            	// foreground syncs are ignored
            	if (mode == -1 || mode != SyncService.SyncMode.FOREGROUND.ordinal()) {
                    accountManager = ServiceLocator.accountManager();
                    account = accountManager.getAccountFromIntent(intent);
            		WebClipperService.enqueue(account == null ? accountManager.getAccount() : account);
            	}
                break;

            case "com.obnevio.action.NOTE_UPLOADED":
                // Uploads of other note types leave the service alone.
                if (NoteType.fromIntent(intent).equals(NoteType.WEB_CLIP)) {
                    accountManager = ServiceLocator.accountManager();
                    account = accountManager.getAccountFromIntent(intent);
                    WebClipperService.enqueue(account == null ? accountManager.getAccount() : account);
                }
                break;
        }
    }
}
