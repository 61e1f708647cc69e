package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds workspaces_to_notebook, which ties a notebook to the one workspace it is in (queries read
 * a single workspace_guid per notebook_guid).
 */
public final class WorkspaceToNotebookTableUpgrade {

    private static final String TABLE_NAME = "workspaces_to_notebook";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "notebook_guid VARCHAR(36) PRIMARY KEY,"
                + "workspace_guid VARCHAR(36) NOT NULL);");
        database.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_workspace_guid ON " + TABLE_NAME + " (workspace_guid);");
    }
}
