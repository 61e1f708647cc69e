package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds upload_state, which stores the current upload state of the notes and notebooks being sent.
 */
public final class UploadStateTableUpgrade {

    private static final String TABLE_NAME = "upload_state";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // No query of the tree reads this table yet; the columns follow its name (item, its notebook, state, when).
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "guid VARCHAR(36) PRIMARY KEY,"
                + "linked_notebook_guid VARCHAR(36),"
                + "state INTEGER NOT NULL,"
                + "updated INTEGER);");
    }
}
