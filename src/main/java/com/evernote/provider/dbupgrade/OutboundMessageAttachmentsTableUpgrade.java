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
        MessageAttachmentsTableUpgrade.createTable(database, TABLE_NAME, "outbound_message_id INTEGER NOT NULL,",
                "outbound_message_id,guid");
    }
}
