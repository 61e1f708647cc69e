/*
 * Works as an AsyncTaskCallback pair: doInBackground runs two queries and returns four bundles,
 * and onResult dismisses the progress dialog and merges those bundles into the fragment's four
 * offline selection bundles. When the fragment is still attached, it then refreshes the
 * action-mode title, the current page and the toolbar.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.evernote.asynctask.AsyncTaskCallback;

import sync.NotifyMode;

/**
 * Work behind the progress dialog when offline selection starts: reads which notebooks are offline
 * now and fills the fragment's selected/unselected offline bundles (guid -> linked flag) and count
 * from it, so the selection starts from the stored state.
 */
class OfflineToggleTask implements AsyncTaskCallback {
    private final NotebookFragment fragment;

    OfflineToggleTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground() throws Exception {
        // Slots by source and state: 0 holds local offline notebooks, 1 other local ones, 2 remote
        // ones whose sync_mode equals NotifyMode.ALL, and 3 other remote ones. Even slots feed the
        // selected bundles and odd slots the unselected ones.
        Bundle[] states = new Bundle[]{new Bundle(), new Bundle(), new Bundle(), new Bundle()};
        SQLiteDatabase db = fragment.getAccount().getDatabase().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT guid, offline FROM notebooks WHERE deleted=0", null);
        try {
            while (cursor.moveToNext()) {
                // Only an offline value of exactly 1 counts as offline; any other value lands in
                // slot 1.
                states[cursor.getInt(1) == 1 ? 0 : 1].putBoolean(cursor.getString(0), false);
            }
        } finally {
            cursor.close();
        }
        cursor = db.rawQuery("SELECT guid, sync_mode FROM remote_notebooks", null);
        try {
            while (cursor.moveToNext()) {
                states[cursor.getInt(1) == NotifyMode.ALL.getValue() ? 2 : 3].putBoolean(cursor.getString(0), true);
            }
        } finally {
            cursor.close();
        }
        return states;
    }

    @Override
    public void onResult(Exception exception, Object result) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        // With no states read, the fragment's selection and count stay as they were.
        if (exception != null || result == null) {
            NotebookFragment.LOGGER.errorWithThrowable("reading the offline notebooks failed", exception);
            return;
        }
        Bundle[] states = (Bundle[]) result;
        // choices already made (a selection restored from saved state) are kept
        for (int i = 0; i < 4; i++) {
            // Slots 0 and 1 map to the personal bundles, and slots 2 and 3 to the linked ones.
            Bundle selected = i < 2 ? fragment.offlineSelectedNotebooks : fragment.offlineSelectedLinked;
            Bundle unselected = i < 2 ? fragment.offlineUnselectedNotebooks : fragment.offlineUnselectedLinked;
            for (String guid : states[i].keySet()) {
                // For example, a new guid from slot 0 goes to offlineSelectedNotebooks as false
                // and raises the count by one. A new guid from slot 3 goes to
                // offlineUnselectedLinked as true and leaves the count unchanged.
                if (!selected.containsKey(guid) && !unselected.containsKey(guid)) {
                    (i % 2 == 0 ? selected : unselected).putBoolean(guid, i >= 2);
                    if (i % 2 == 0) {
                        ++fragment.offlineNotebookCount;
                    }
                }
            }
        }
        if (fragment.isAttachedToActivity()) {
            fragment.mActivity.setActionModeTitle(fragment.getTitleText());
            fragment.updateCurrentPage();
            fragment.refreshToolbar();
        }
    }
}
