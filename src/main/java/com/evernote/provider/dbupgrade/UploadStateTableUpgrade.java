package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds note_upload_state, which stores the current upload state of the notes being sent; the notes
 * tables' triggers mark a note's row edited_during_upload when the note changes again meanwhile.
 */
public final class UploadStateTableUpgrade {

    private static final String TABLE_NAME = "note_upload_state";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "note_guid VARCHAR(36) PRIMARY KEY,"
                + "linked_notebook_guid VARCHAR(36),"
                + "state INTEGER NOT NULL,"
                + "updated INTEGER,"
                + "edited_during_upload INTEGER DEFAULT 0);");
    }
}
