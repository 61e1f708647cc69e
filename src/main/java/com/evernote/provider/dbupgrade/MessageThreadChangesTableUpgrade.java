package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds message_thread_changes: changes to a thread (renames, participants added or left) that the thread view merges with its messages.
 */
public final class MessageThreadChangesTableUpgrade {

    private static final String TABLE_NAME = "message_thread_changes";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "id INTEGER NOT NULL,"
                + "message_thread_id INTEGER NOT NULL,"
                + "change_type INTEGER,"
                + "changed_by_user_id INTEGER,"
                + "changed_at INTEGER,"
                + "event_id INTEGER DEFAULT 0,"
                + "string_value TEXT,"
                + "identity_id INTEGER,"
                + "PRIMARY KEY (id,message_thread_id));");
    }
}
