package com.evernote.ui.notebook;

import android.os.AsyncTask;

import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.obnevio.eldaren.R;

/**
 * Removes the linked (shared or business) notebook with the given guid from the account on the
 * server and syncs so it leaves the list; on failure error dialog 92 tells.
 */
class UnlinkNotebookTask extends AsyncTask<String, Void, Boolean> {
    private final NotebookFragment fragment;

    UnlinkNotebookTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            EvernoteService.getSession(fragment.mActivity, fragment.getAccount().getAccountInfo()).unlinkLinkedNotebook(params[0]);
            SyncService.requestSync(fragment.mActivity.getApplicationContext(), (SyncService.SyncOptions) null, "unlinkNotebook," + getClass().getName());
            return true;
        } catch (Exception e) {
            NotebookFragment.LOGGER.errorWithThrowable("unlinking notebook " + params[0] + " failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        if (result) {
            fragment.refreshFragments2();
        } else {
            fragment.errorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error);
            fragment.showDialogIfAllowed(92);
        }
    }
}
