package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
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
}
