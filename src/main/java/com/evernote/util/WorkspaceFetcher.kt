package com.evernote.util

import com.evernote.client.AbstractAccount
import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.Single

/** Finds the workspace a notebook belongs to. */
class WorkspaceFetcher private constructor() {

    /**
     * The workspace of notebook [notebookGuid] in [account], through the account's
     * workspace-to-notebook table (the tree holds no workspace server call); the Single fails
     * when the notebook is in no workspace.
     */
    fun fetchForNotebook(account: AbstractAccount, notebookGuid: String?): Single<WorkspaceDataObject> = Single.fromCallable {
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT w.guid, w.name, w.backing_notebook_guid FROM workspaces w" +
                " JOIN workspaces_to_notebook wtn ON wtn.workspace_guid = w.guid WHERE wtn.notebook_guid = ?",
            arrayOf(notebookGuid ?: "")
        ).use { cursor ->
            if (!cursor.moveToFirst()) throw NoSuchElementException("No workspace for notebook $notebookGuid")
            WorkspaceDataObject(cursor.getString(0), cursor.getString(1) ?: "", cursor.getString(2))
        }
    }

    companion object {
        private val INSTANCE = WorkspaceFetcher()

        @JvmStatic
        fun getInstance(): WorkspaceFetcher = INSTANCE
    }
}
