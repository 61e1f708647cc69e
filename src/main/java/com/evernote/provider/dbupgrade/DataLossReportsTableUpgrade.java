package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds data_loss_reports: reports of note content found lost, kept until they are sent.
 */
public final class DataLossReportsTableUpgrade {

    private static final String TABLE_NAME = "data_loss_reports";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // No query of the tree reads this table yet; the columns follow its name (note, when, report).
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "note_guid VARCHAR(36),"
                + "reported_at INTEGER NOT NULL,"
                + "report TEXT);");
    }
}
