/*
 * Creates outbound_thread_contacts, the recipient rows of outbound messages, unless the table
 * already exists.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds outbound_thread_contacts: which main or reshare messages are sent to whom.
 */
public final class OutboundThreadContactsTableUpgrade {

    private static final String TABLE_NAME = "outbound_thread_contacts";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // The composite key lets one contact id recur for a message only under another
        // contact_type; a second identical row violates the primary key.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "outbound_message_id INTEGER NOT NULL,"
                + "contact_id TEXT NOT NULL,"
                + "contact_type INTEGER NOT NULL,"
                + "name TEXT,"
                + "PRIMARY KEY (outbound_message_id,contact_id,contact_type));");
    }
}
