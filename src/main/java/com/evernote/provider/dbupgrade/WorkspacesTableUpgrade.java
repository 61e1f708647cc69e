package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds the workspaces table: the workspace fields the workspace syncer keeps (guid, contact,
 * name, backing notebook, service times, owner, usn, sharing counter, dirty, description, type)
 * and the notebook restrictions the notebook list masks permissions with.
 */
public final class WorkspacesTableUpgrade {

    private static final String TABLE_NAME = "workspaces";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "guid VARCHAR(36) PRIMARY KEY,"
                + "contact_id INTEGER,"
                + "name TEXT,"
                + "backing_notebook_guid VARCHAR(36),"
                + "service_created INTEGER DEFAULT 0,"
                + "service_updated INTEGER DEFAULT 0,"
                + "user_id INTEGER DEFAULT 0,"
                + "usn INTEGER DEFAULT 0,"
                + "sharing_update_counter INTEGER DEFAULT 0,"
                + "dirty INTEGER DEFAULT 0,"
                + "description_text TEXT,"
                + "workspace_type INTEGER,"
                + "notebook_restrictions INTEGER);");
    }
}
