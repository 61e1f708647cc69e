/*
 * Each field holds a Bundle used only for its guid keys. The "changes" bundles list the notebooks
 * that were toggled, and the "selected" and "unselected" bundles say which way. run writes the
 * notebooks table for personal notebooks and the remote_notebooks table for linked ones. It
 * collects the guids that became offline, reports them, requests a sync, and posts a refresh to
 * the UI thread.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.evernote.client.SyncService;

import java.util.ArrayList;
import java.util.List;

import sync.NotifyMode;

/**
 * Applies the offline choices of a finished offline selection (run on its own thread): every
 * toggled personal notebook gets its offline flag, every toggled linked notebook its sync mode
 * (ALL offline, META otherwise); then a sync is requested so offline notes download, and the list
 * refreshes.
 */
class FlushOfflineRunnable implements Runnable {
    private final NotebookFragment fragment;
    private final Bundle selectedNotebooks;
    private final Bundle notebookChanges;
    private final Bundle unselectedNotebooks;
    private final Bundle selectedLinked;
    private final Bundle linkedChanges;
    private final Bundle unselectedLinked;
    private final Activity activity;

    // pendingExtras: nothing in the fragment writes it, so the flush has no extras to apply.
    FlushOfflineRunnable(NotebookFragment fragment, Bundle selectedNotebooks, Bundle notebookChanges, Bundle unselectedNotebooks,
                         Bundle selectedLinked, Bundle linkedChanges, Bundle unselectedLinked, Bundle pendingExtras, Activity activity) {
        this.fragment = fragment;
        this.selectedNotebooks = selectedNotebooks;
        this.notebookChanges = notebookChanges;
        this.unselectedNotebooks = unselectedNotebooks;
        this.selectedLinked = selectedLinked;
        this.linkedChanges = linkedChanges;
        this.unselectedLinked = unselectedLinked;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Holds personal and linked guids together. Each is added only after its row update
        // returned.
        List<String> madeOffline = new ArrayList<>();
        try {
            SQLiteDatabase db = fragment.getAccount().getDatabase().getWritableDatabase();
            for (String guid : notebookChanges.keySet()) {
                boolean offline = selectedNotebooks.containsKey(guid);
                // A toggled guid that is in neither selected nor unselected is left alone. For
                // example, a guid in changes and selected gets offline=1, and one in changes and
                // unselected gets 0.
                if (!offline && !unselectedNotebooks.containsKey(guid)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("offline", offline ? 1 : 0);
                // A guid with no matching row updates nothing and raises no error.
                db.update("notebooks", values, "guid=?", new String[]{guid});
                if (offline) {
                    madeOffline.add(guid);
                }
            }
            for (String guid : linkedChanges.keySet()) {
                boolean offline = selectedLinked.containsKey(guid);
                if (!offline && !unselectedLinked.containsKey(guid)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // Linked notebooks carry a sync mode instead of a flag: ALL when made offline,
                // META when taken off.
                values.put("sync_mode", (offline ? NotifyMode.ALL : NotifyMode.META).getValue());
                db.update("remote_notebooks", values, "guid=?", new String[]{guid});
                if (offline) {
                    madeOffline.add(guid);
                }
            }
        } catch (Exception e) {
            // A failed write skips the remaining updates, but tracking, sync and refresh below
            // still run, using the guids written so far.
            NotebookFragment.LOGGER.errorWithThrowable("storing the offline notebooks failed", e);
        }
        NotebookFragment.trackOfflineNotebookSet(fragment, madeOffline);
        SyncService.requestSync(activity.getApplicationContext(), (SyncService.SyncOptions) null, "offline notebooks changed");
        // run is off the UI thread, so the refresh is posted to it. The fragment may have been
        // detached by then, hence the check.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAttachedToActivity()) {
                    fragment.refreshFragments2();
                }
            }
        });
    }
}
