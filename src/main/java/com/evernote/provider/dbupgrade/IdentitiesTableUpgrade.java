package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds the identities table of the messaging contacts. Readers take column 2 as the name and column 6 as the user id by position, so the order stays: identity, contact id, name, contact type, photo url, photo update time, user id, then the flags.
 */
public final class IdentitiesTableUpgrade {

    private static final String TABLE_NAME = "identities";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "identity_id INTEGER PRIMARY KEY,"
                + "contact_id TEXT,"
                + "name TEXT,"
                + "contact_type INTEGER,"
                + "photo_url TEXT,"
                + "photo_last_updated INTEGER,"
                + "user_id INTEGER,"
                + "deactivated INTEGER DEFAULT 0,"
                + "same_business INTEGER DEFAULT 0,"
                + "blocked INTEGER DEFAULT 0,"
                + "user_connected INTEGER DEFAULT 0,"
                + "event_id INTEGER DEFAULT 0);");
        database.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_user_id ON " + TABLE_NAME + " (user_id);");
    }
}
