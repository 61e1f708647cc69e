package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds outbound_message_attachments: the notes and notebooks attached to the messages we send.
 */
public final class OutboundMessageAttachmentsTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_attachments";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Columns mirror message_attachments, keyed on the outbound message.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "outbound_message_id INTEGER NOT NULL,"
                + "guid VARCHAR(36) NOT NULL,"
                + "shard_id TEXT,"
                + "type INTEGER NOT NULL,"
                + "title TEXT,"
                + "snippet TEXT,"
                + "note_store_url TEXT,"
                + "user_id INTEGER,"
                + "web_prefix_url TEXT,"
                + "ordering INTEGER DEFAULT 0,"
                + "PRIMARY KEY (outbound_message_id,guid));");
    }
}
