package com.evernote.provider;

import com.evernote.client.AppAccountInfo;

/**
 * Started by the version-74 upgrade while linked_notes is rebuilt: the rebuilt rows get
 * creator_id and last_editor_id as 0, so the account's linked notebooks are marked to be synced
 * again (the same pending task the version-72 step sets), which brings the real values.
 */
class LinkedNotebookResyncTask implements Runnable {

    private final AccountDbHelper helper;

    LinkedNotebookResyncTask(AccountDbHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.account.getAccountInfo().setPendingTask(AppAccountInfo.PendingAccountTask.SYNC_LINKED_NOTEBOOKS);
    }
}
