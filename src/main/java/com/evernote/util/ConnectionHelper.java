package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

/**
 * An account's link to the service: changes made locally reach the service by a sync.
 */
public class ConnectionHelper {

    /**
     * Told when a change that goes to the service is done locally.
     */
    public interface ConnectionListener {
        void onComplete();
    }

    private final AbstractAccount account;

    private ConnectionHelper(@NonNull AbstractAccount account) {
        this.account = account;
    }

    public static ConnectionHelper create(@NonNull AbstractAccount account) {
        return new ConnectionHelper(account);
    }

    /**
     * Asks for a sync, so local changes go up to the service.
     */
    public static void startSync(Context context, String reason) {
        SyncService.requestSync(context, null, reason);
    }
}
