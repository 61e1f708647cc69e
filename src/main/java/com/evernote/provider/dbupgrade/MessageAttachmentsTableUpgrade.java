package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds message_attachments: the notes and notebooks attached to inbound messages, keyed on message, thread and attached guid.
 */
public final class MessageAttachmentsTableUpgrade {

    private static final String TABLE_NAME = "message_attachments";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, "message_id INTEGER NOT NULL,message_thread_id INTEGER NOT NULL,",
                "message_id,message_thread_id,guid");
    }

    /** The attachment columns after keyColumns, with primary key primaryKey; the outbound table has the same. */
    static void createTable(SQLiteDatabase database, String tableName, String keyColumns, String primaryKey) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + keyColumns
                + "guid VARCHAR(36) NOT NULL,"
                + "shard_id TEXT,"
                + "type INTEGER NOT NULL,"
                + "title TEXT,"
                + "snippet TEXT,"
                + "note_store_url TEXT,"
                + "user_id INTEGER,"
                + "web_prefix_url TEXT,"
                + "ordering INTEGER DEFAULT 0,"
                + "PRIMARY KEY (" + primaryKey + "));");
    }
}
