/*
 * Runs the shared-notebook lookup as an AsyncTask. Progress dialog 89 shows first, the lookup then
 * runs in the background, and the result step removes dialog 89 and branches on the LinkInfo. A
 * null result is the only failure signal, whether the URI had no key or a server call threw.
 */
package com.evernote.ui.notebook;

import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkInfo;
import com.evernote.client.SyncConnection;
import com.obnevio.eldaren.R;

import tiers.FallbackPayload;

/**
 * Looks up the shared notebook a join link names (its last path segment, the share key or global
 * id) behind dialog 89, keeps it as the fragment's pending linked notebook and asks the user to
 * join it (dialog 90); on failure error dialog 92 tells.
 */
class LinkNotebookTask extends AsyncTask<Uri, Void, LinkInfo> {
    private final NotebookFragment fragment;

    LinkNotebookTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.showDialogIfAllowed(89);
    }

    @Override
    protected LinkInfo doInBackground(Uri... params) {
        String key = params[0].getLastPathSegment();
        if (key == null) {
            return null;
        }
        try {
            EvernoteSession session = EvernoteService.getSession(fragment.mActivity, fragment.getAccount().getAccountInfo());
            SyncConnection conn = session.getSyncConnection();
            try {
                // The link key is exchanged, together with the user's own token, for a token
                // scoped to the share, and only that token can fetch the shared notebook.
                String sharedToken = conn.getClient().authenticateSharedNotebook(key, session.getAuthenticationToken()).getAuthenticationToken();
                FallbackPayload shared = conn.getClient().getSharedNotebook(sharedToken);
                LinkInfo info = new LinkInfo(shared);
                info.sharedNotebook = shared;
                info.name = shared.getShareName();
                return info;
            } finally {
                // Closing in finally releases the connection on success and on a thrown call
                // alike, before the outer catch logs it.
                conn.close();
            }
        } catch (Exception e) {
            NotebookFragment.LOGGER.errorWithThrowable("looking up the shared notebook of " + params[0] + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LinkInfo info) {
        // The task can outlive the fragment. Once detached, no dialog or field of the fragment is
        // touched.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.betterRemoveDialog(89);
        if (info != null) {
            fragment.pendingLinkedNotebook = info;
            fragment.showDialogIfAllowed(90);
        } else {
            fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_error);
            fragment.showDialogIfAllowed(92);
        }
    }
}
