/*
 * doInBackground queries the remote_notebooks guids whose business_id is the account's business
 * id. onResult then closes the progress dialog, adds each guid that is not yet selected as a
 * NOTIFICATION subscription, and redraws the page and toolbar.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import com.evernote.asynctask.AsyncTaskCallback;

import java.util.ArrayList;
import java.util.List;

import sync.NotifyMode;

/**
 * Work behind the progress dialog once the user confirms reminders for business notebooks
 * (dialog 96): reads the account's business notebooks and selects each for reminder notifications,
 * as select-all does.
 */
class BusinessRemindersTask implements AsyncTaskCallback {
    private final NotebookFragment fragment;

    BusinessRemindersTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground() throws Exception {
        List<String> guids = new ArrayList<>();
        Cursor cursor = fragment.getAccount().getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid FROM remote_notebooks WHERE business_id=?",
                new String[]{String.valueOf(fragment.getAccount().getAccountInfo().getBusinessId())});
        try {
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        } finally {
            // In finally, so the cursor is closed even if reading a row throws.
            cursor.close();
        }
        // No matching rows gives an empty list, and onResult then only refreshes.
        return guids;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Exception exception, Object result) {
        // Dismissed before any other check, so the dialog also closes on failure or when the
        // fragment is detached.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (exception != null || result == null) {
            NotebookFragment.LOGGER.errorWithThrowable("reading the business notebooks failed", exception);
            return;
        }
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        for (String guid : (List<String>) result) {
            // A notebook that already has a choice, such as email, keeps it; only unselected
            // notebooks are added.
            if (!fragment.reminderSelectedSubscriptions.containsKey(guid)) {
                fragment.selectSubscription(guid, NotifyMode.NOTIFICATION);
            }
        }
        fragment.updateCurrentPage();
        fragment.refreshToolbar();
    }
}
