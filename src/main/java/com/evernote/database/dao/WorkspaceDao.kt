package com.evernote.database.dao

import com.evernote.client.AbstractAccount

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
}
