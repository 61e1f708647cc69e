package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds outbound_reshare_recipients: who we think will know about a reshare, so that they can be told if it is revoked.
 */
public final class OutboundReshareRecipientsTableUpgrade {

    private static final String TABLE_NAME = "outbound_reshare_recipients";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "outbound_message_id INTEGER NOT NULL,"
                + "guid VARCHAR(36) NOT NULL,"
                + "user_id INTEGER NOT NULL,"
                + "PRIMARY KEY (outbound_message_id,guid,user_id));");
    }
}
