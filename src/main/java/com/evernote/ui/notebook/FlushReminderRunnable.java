/*
 * Stores three guid lists as reminder subscription modes in remote_notebooks, in the order NONE,
 * NOTIFICATION, EMAIL_AND_NOTIFICATION. It then requests a sync and broadcasts the same three
 * lists. Finally it posts a notebook list refresh through the fragment's handler.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.SyncService;

import java.util.ArrayList;
import java.util.List;

import broadcast.Broadcaster;
import reminder.FilterMode;

/**
 * Applies the choices of a finished reminder selection (run on its own thread), as
 * ReminderSubscriptionRunnable does for one notebook: each notebook's subscription (none,
 * notification, email and notification) is stored and marked dirty, a sync sends it to the service,
 * SUBSCRIPTIONS_UPDATED tells the lists, and the notebook list refreshes.
 */
public class FlushReminderRunnable implements Runnable {
    private final NotebookFragment fragment;
    private final ArrayList<String> cleanup;
    private final ArrayList<String> notifications;
    private final ArrayList<String> emails;
    private final Context context;

    FlushReminderRunnable(NotebookFragment fragment, ArrayList<String> cleanup, ArrayList<String> notifications,
                          ArrayList<String> emails, Context context) {
        this.fragment = fragment;
        this.cleanup = cleanup;
        this.notifications = notifications;
        this.emails = emails;
        this.context = context;
    }

    @Override
    public void run() {
        // The order decides duplicates: a guid in both cleanup and emails is written twice and
        // ends as EMAIL_AND_NOTIFICATION.
        try {
            SQLiteDatabase db = fragment.getAccount().getDatabase().getWritableDatabase();
            store(db, cleanup, FilterMode.NONE);
            store(db, notifications, FilterMode.NOTIFICATION);
            store(db, emails, FilterMode.EMAIL_AND_NOTIFICATION);
        } catch (Exception e) {
            // A failure stops the remaining stores, yet the sync and the broadcast below still run
            // with the full lists.
            NotebookFragment.LOGGER.errorWithThrowable("storing the reminder subscriptions failed", e);
        }
        // Rows marked dirty by store are what the sync sends on.
        SyncService.requestSync(context, (SyncService.SyncOptions) null, "reminder subscriptions changed");
        // Receivers get the lists as given, including any guid whose update was skipped or failed.
        Intent intent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED")
                .putStringArrayListExtra("no_subscription_guids", cleanup)
                .putStringArrayListExtra("subscription_guids", notifications)
                .putStringArrayListExtra("email_subscription_guids", emails);
        Broadcaster.send(context, intent);
        // Posted through the fragment's handler, and skipped if the fragment has been detached by
        // the time it runs.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAttachedToActivity()) {
                    fragment.refreshFragments2();
                }
            }
        });
    }

    /**
     * An empty list updates nothing. Each guid's row gets the mode's value and the dirty flag 1,
     * and a guid without a row changes nothing.
     */
    public static void store(SQLiteDatabase db, List<String> guids, FilterMode mode) {
        for (String guid : guids) {
            ContentValues values = new ContentValues();
            values.put("subscription_settings", mode.getValue());
            values.put("are_subscription_settings_dirty", 1);
            db.update("remote_notebooks", values, "guid=?", new String[]{guid});
        }
    }
}
