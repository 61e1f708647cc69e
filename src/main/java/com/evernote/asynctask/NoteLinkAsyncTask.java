package com.evernote.asynctask;

import com.evernote.client.AbstractAccount;
import com.evernote.client.LinkInfo;
import com.evernote.client.NotebookInfo;

/**
 * Looks up, off the main thread, what a note link into a linked notebook needs: the notebook
 * owner's user id and the linked notebook's record (its web API URL prefix). The callback gets
 * the info on the main thread; owner id 0 and no record when the account has no such linked
 * notebook.
 */
public class NoteLinkAsyncTask extends GenericAsyncTask<Void> {

    public NoteLinkAsyncTask(final AbstractAccount account, final String linkedNotebookGuid,
                             final ResultCallback<NotebookInfo> callback) {
        super(new AsyncTaskCallback() {
            @Override
            public Object doInBackground() throws Exception {
                NotebookInfo info = new NotebookInfo();
                LinkInfo link = account.linkedNotebooks().findLinkInfo(linkedNotebookGuid);
                if (link != null) {
                    info.ownerId = link.ownerUserId;
                    info.serviceInfo = link.linkedNotebook;
                }
                return info;
            }

            @Override
            public void onResult(Exception exception, Object result) {
                callback.result(exception, (NotebookInfo) result);
            }

            @Override
            public void onCancelled() {
                callback.cancelled();
            }
        });
    }
}
