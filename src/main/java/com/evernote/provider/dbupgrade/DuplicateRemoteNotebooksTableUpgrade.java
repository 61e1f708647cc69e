package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds duplicate_remote_notebooks: remote notebook rows (guid) that stand for a notebook
 * (notebook_guid) already held under another remote notebook row.
 */
public final class DuplicateRemoteNotebooksTableUpgrade {

    private static final String TABLE_NAME = "duplicate_remote_notebooks";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "guid VARCHAR(36) PRIMARY KEY,"
                + "notebook_guid VARCHAR(36));");
        database.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_notebook_guid ON " + TABLE_NAME + " (notebook_guid);");
    }
}
