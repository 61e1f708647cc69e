package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds outbound_messages: the messages we send, kept until the service has them.
 */
public final class OutboundMessagesTableUpgrade {

    private static final String TABLE_NAME = "outbound_messages";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Columns mirror messages for a message written here and tied to its outbound thread.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "outbound_thread_id INTEGER NOT NULL,"
                + "message_body TEXT,"
                + "sent_at INTEGER,"
                + "reshare_message INTEGER DEFAULT 0,"
                + "sent INTEGER DEFAULT 0);");
    }
}
