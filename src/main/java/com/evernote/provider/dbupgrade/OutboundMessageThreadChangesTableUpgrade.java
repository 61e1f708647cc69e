package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds outbound_message_thread_changes: local changes to a message thread not yet sent to the service.
 */
public final class OutboundMessageThreadChangesTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_thread_changes";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Columns mirror message_thread_changes for a change made here.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "message_thread_id INTEGER NOT NULL,"
                + "change_type INTEGER NOT NULL,"
                + "string_value TEXT,"
                + "identity_id INTEGER,"
                + "changed_at INTEGER);");
    }
}
