/*
 * Creates and rebuilds the message_thread_participants table, which pairs a thread id with a
 * participant id under a composite primary key. Callers either create the table at a given schema
 * version or run upgrade. upgrade builds a "_new" copy, moves rows into it, drops the original and
 * renames the copy into place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.SessionUtils;

import androidx.appcompat.view.menu.a_2;

import sqlhelper.SqlExecUtils;

public class MessageThreadParticipantsTableUpgrade {
    private static final String TABLE_NAME = "message_thread_participants";

    public static void createTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        createTable(sqLiteDatabase, TABLE_NAME, 140);
    }

    /**
     * The order matters. The copy must exist and be emptied before rows go in, and the rename
     * comes last because the target name is only free after the DROP. CREATE TABLE IF NOT EXISTS
     * leaves any existing "_new" table and its rows in place, so the DELETE is what empties it.
     */
    public static void upgrade(SQLiteDatabase sqLiteDatabase, int previousVersion) throws SQLException {
        createTable(sqLiteDatabase, TABLE_NAME + "_new", previousVersion);
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(sqLiteDatabase, TABLE_NAME + "_new", previousVersion);
        sqLiteDatabase.execSQL("DROP TABLE " + TABLE_NAME);
        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + "_new" + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase sqLiteDatabase, int version) throws SQLException {
        createTable(sqLiteDatabase, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase sqLiteDatabase, String tableName, int version) throws SQLException {
        // Versions 97 and 140 build the same two-column layout. Any other number reaches the
        // RuntimeException before any SQL runs.
        if (version == 97) {
            StringBuilder writableDb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id",
                    " INTEGER NOT NULL,");
            a_2.n(writableDb, "participant_id", " INTEGER NOT NULL,PRIMARY KEY (", "message_thread_id", ",");
            SqlExecUtils.appendTwoAndExec(writableDb, "participant_id", "));", sqLiteDatabase);
            return;
        } else if (version != 140) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        } else {
            StringBuilder writableDb2 = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id",
                    " INTEGER NOT NULL,");
            a_2.n(writableDb2, "participant_id", " INTEGER NOT NULL,PRIMARY KEY (", "message_thread_id", ",");
            SqlExecUtils.appendTwoAndExec(writableDb2, "participant_id", "));", sqLiteDatabase);
        }
    }

    private static void migrateRows(SQLiteDatabase writableDb, String newTableName, int previousVersion) {
    }
}
