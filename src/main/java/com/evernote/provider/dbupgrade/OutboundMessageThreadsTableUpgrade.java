package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds outbound_message_threads: threads started here and not yet known to the service (message_threads.original_outbound_thread_id points back at them).
 */
public final class OutboundMessageThreadsTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_threads";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Columns mirror message_threads for a thread made locally; message_thread_id is filled once the service assigns one.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "message_thread_id INTEGER,"
                + "name VARCHAR(100),"
                + "group_thread INTEGER DEFAULT 0,"
                + "created_at INTEGER);");
    }
}
