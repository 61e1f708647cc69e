package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds the tags table of linked notebooks: the columns of tags_table plus the linked notebook the
 * tag came from. One tag guid can stand once per linked notebook (searches group by guid).
 */
public final class LinkedTagsTableUpgrade {

    private static final String TABLE_NAME = "linked_tags_table";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "guid VARCHAR(36) NOT NULL,"
                + "parent_guid VARCHAR(36),"
                + "name VARCHAR(100) NOT NULL,"
                + "usn INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "PRIMARY KEY (guid,linked_notebook_guid));");
    }
}
