package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import workspace.WorkspaceRecord
import workspaces.Workspace

/** Reads the workspaces of one account from that account's database. */
class WorkspaceDao(private val account: AbstractAccount) {

    /** The workspaces whose name contains [query] (all of them for ""), sorted by name. */
    fun getWorkspaces(query: String): List<WorkspaceDataObject> {
        val workspaces = ArrayList<WorkspaceDataObject>()
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT guid, name, backing_notebook_guid FROM workspaces WHERE name LIKE ? ORDER BY name COLLATE NOCASE",
            arrayOf("%$query%")
        ).use { cursor ->
            while (cursor.moveToNext()) {
                workspaces.add(WorkspaceDataObject(cursor.getString(0), cursor.getString(1) ?: "", cursor.getString(2)))
            }
        }
        return workspaces
    }

    /** Stores [workspace] as the service returned it (so not dirty), replacing the row with its guid. */
    fun saveFromService(workspace: Workspace) {
        val values = ContentValues()
        values.put("guid", workspace.guid)
        values.put("contact_id", workspace.contactId)
        values.put("name", workspace.name)
        values.put("backing_notebook_guid", workspace.backingNotebookGuid)
        values.put("service_created", workspace.serviceCreated ?: 0L)
        values.put("service_updated", workspace.serviceUpdated ?: 0L)
        values.put("user_id", workspace.userId ?: 0)
        values.put("usn", workspace.updateSequenceNum ?: 0)
        values.put("sharing_update_counter", workspace.sharingUpdateCounter ?: 0L)
        values.put("dirty", 0)
        values.put("description_text", workspace.descriptionText)
        values.put("workspace_type", workspace.workspaceType)
        account.getDatabase().writableDatabase.insertWithOnConflict("workspaces", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** A read of one workspace, run by [get]. */
    fun interface Query<T> {
        fun get(): T
    }

    /** A write, run by [execute]. */
    fun interface Command {
        fun execute()
    }

    /** Every workspace of the account, then each workspace saved later with local changes. */
    fun observeAll(): Observable<WorkspaceRecord> =
        Observable.fromCallable { readWorkspaces(null) }
            .flatMapIterable { it }
            .concatWith(localChanges.filter { it.first == account }.map { it.second })

    /** The workspace with [guid], or null when there is none. */
    fun byGuid(guid: String): Query<WorkspaceRecord?> = Query { readWorkspaces(guid).firstOrNull() }

    /**
     * Stores [workspace], marked dirty when [flagLocalChanges]. A [previousGuid] other than its guid
     * (the service assigned a new one) drops the row kept under the old guid. With [transactionOpen] the
     * caller's transaction holds the writes; else they run in one of their own.
     */
    fun save(
        workspace: WorkspaceRecord,
        flagLocalChanges: Boolean,
        previousGuid: String? = null,
        transactionOpen: Boolean = false
    ): Command = Command {
        val db = account.getDatabase().writableDatabase
        if (!transactionOpen) {
            db.beginTransaction()
        }
        try {
            if (previousGuid != null && previousGuid != workspace.guid) {
                db.delete("workspaces", "guid=?", arrayOf(previousGuid))
            }
            val values = ContentValues()
            values.put("guid", workspace.guid)
            values.put("contact_id", workspace.contactId)
            values.put("name", workspace.name)
            values.put("backing_notebook_guid", workspace.backingNotebookGuid)
            values.put("service_created", workspace.serviceCreated)
            values.put("service_updated", workspace.serviceUpdated)
            values.put("user_id", workspace.userId)
            values.put("usn", workspace.updateSequenceNum)
            values.put("sharing_update_counter", workspace.sharingUpdateCounter)
            values.put("dirty", if (flagLocalChanges) 1 else 0)
            values.put("description_text", workspace.descriptionText)
            values.put("workspace_type", workspace.workspaceType)
            db.insertWithOnConflict("workspaces", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            if (!transactionOpen) {
                db.setTransactionSuccessful()
            }
        } finally {
            if (!transactionOpen) {
                db.endTransaction()
            }
        }
        if (flagLocalChanges) {
            localChanges.onNext(Pair(account, workspace.copy(isDirty = true)))
        }
    }

    /** The workspaces with [guid] (all of them for null). */
    private fun readWorkspaces(guid: String?): List<WorkspaceRecord> {
        val workspaces = ArrayList<WorkspaceRecord>()
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT guid, contact_id, name, backing_notebook_guid, service_created, service_updated, user_id, usn," +
                " sharing_update_counter, dirty, description_text, workspace_type FROM workspaces" +
                if (guid == null) "" else " WHERE guid=?",
            if (guid == null) null else arrayOf(guid)
        ).use { cursor ->
            while (cursor.moveToNext()) {
                workspaces.add(WorkspaceRecord(
                    cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getString(2) ?: "",
                    cursor.getString(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getLong(8),
                    isDirty = cursor.getInt(9) != 0,
                    descriptionText = cursor.getString(10),
                    workspaceType = if (cursor.isNull(11)) null else cursor.getInt(11)
                ))
            }
        }
        return workspaces
    }

    companion object {
        /** Workspaces saved with local changes, with their account; observeAll passes them on. */
        private val localChanges = PublishSubject.create<Pair<AbstractAccount, WorkspaceRecord>>().toSerialized()
    }
}
