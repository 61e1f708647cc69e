package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds message_attachments: the notes and notebooks attached to inbound messages, keyed on message, thread and attached guid.
 */
public final class MessageAttachmentsTableUpgrade {

    private static final String TABLE_NAME = "message_attachments";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "message_id INTEGER NOT NULL,"
                + "message_thread_id INTEGER NOT NULL,"
                + "guid VARCHAR(36) NOT NULL,"
                + "shard_id TEXT,"
                + "type INTEGER NOT NULL,"
                + "title TEXT,"
                + "snippet TEXT,"
                + "note_store_url TEXT,"
                + "user_id INTEGER,"
                + "web_prefix_url TEXT,"
                + "ordering INTEGER DEFAULT 0,"
                + "PRIMARY KEY (message_id,message_thread_id,guid));");
    }
}
