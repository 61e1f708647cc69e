package com.evernote.database.dao

import com.evernote.client.AbstractAccount
import io.reactivex.Single

/** The note DAOs of one account. */
interface NoteDaoCache {
    val account: AbstractAccount

    /** The workspace [guid] of the account; the Single fails when the account has no such workspace. */
    fun getWorkspaceDataObject(guid: String): Single<WorkspaceDataObject> = Single.fromCallable {
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT guid, name, backing_notebook_guid FROM workspaces WHERE guid = ?",
            arrayOf(guid)
        ).use { cursor ->
            if (!cursor.moveToFirst()) throw NoSuchElementException("No workspace $guid")
            WorkspaceDataObject(cursor.getString(0), cursor.getString(1) ?: "", cursor.getString(2))
        }
    }

    /** The workspace that holds notebook [notebookGuid]; the Single fails when no local workspace holds it. */
    fun loadByGuid(notebookGuid: String): Single<WorkspaceDataObject> = Single.fromCallable {
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT w.guid, w.name, w.backing_notebook_guid FROM workspaces w" +
                " JOIN workspaces_to_notebook wtn ON wtn.workspace_guid = w.guid WHERE wtn.notebook_guid = ?",
            arrayOf(notebookGuid)
        ).use { cursor ->
            if (!cursor.moveToFirst()) throw NoSuchElementException("No workspace holds notebook $notebookGuid")
            WorkspaceDataObject(cursor.getString(0), cursor.getString(1) ?: "", cursor.getString(2))
        }
    }
}
