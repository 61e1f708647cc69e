package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * An account's sync and messaging state that outlives the process, kept in the account's own
 * preferences.
 */
public class SyncStatus {

    /** The id of the newest message the user has seen in the message list. */
    public final LongValue lastViewedMessageId;
    /** The id of the newest message a notification was shown for. */
    public final LongValue lastNotifiedMessageId;
    /** Whether the service turned spaces on for the account. */
    public final BooleanValue workspacesEnabled;
    /** When the paywall settings were last fetched, in ms. */
    public final LongValue paywallInfoUpdateTime;

    SyncStatus(@NonNull AbstractAccount account) {
        SharedPreferences prefs = account.getPreferences();
        lastViewedMessageId = new LongValue(prefs, "last_viewed_message_id");
        lastNotifiedMessageId = new LongValue(prefs, "last_notified_message_id");
        workspacesEnabled = new BooleanValue(prefs, "workspaces_enabled");
        paywallInfoUpdateTime = new LongValue(prefs, "paywall_info_update_time");
    }

    /** A number kept under one key; 0 until set. */
    public static final class LongValue {
        private final SharedPreferences prefs;
        private final String key;

        LongValue(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public long get() {
            return prefs.getLong(key, 0L);
        }

        public void set(long value) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    /** A flag kept under one key; false until set. */
    public static final class BooleanValue {
        private final SharedPreferences prefs;
        private final String key;

        BooleanValue(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public boolean get() {
            return prefs.getBoolean(key, false);
        }

        public void set(boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
