/*
 * Creates and migrates the message_threads table, which holds one row per thread with read and
 * delete markers and an index on original_outbound_thread_id. createTable builds one of three
 * layouts by version: 97 lacks name, group_thread and event_id, while 105 and 140 are identical.
 * upgrade builds a "_new" table in the layout of the given version and fills it from the existing
 * table through migrateRows. It then drops the original and renames the copy, so the index made on
 * the copy ends up on the final table.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.SessionUtils;

import androidx.appcompat.view.menu.a_2;

import sqlhelper.SqlExecUtils;
import text2.LogFormat;

public class MessageThreadsTableUpgrade {
    private static final String TABLE_NAME = "message_threads";

    public static void createTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        createTable(sqLiteDatabase, TABLE_NAME, 140);
    }

    private static void migrateRows(SQLiteDatabase db, String newTableName, int previousVersion) {
        // Only version 105 is handled. Any other number throws before anything is inserted, and
        // since upgrade has not yet reached its DROP, the original table stays intact.
        if (previousVersion != 105) {
            throw new RuntimeException("Please write the upgrade routine for version:" + previousVersion);
        }
        // The fragments name no target columns, so INSERT ... SELECT maps the values by position.
        // They must line up with the 105 layout: seven columns copied as they are, NULL for name,
        // a computed group_thread, 0 for event_id, and original_outbound_thread_id last.
        StringBuilder writableDb = new StringBuilder();
        writableDb.append("INSERT INTO ");
        writableDb.append(newTableName);
        writableDb.append(" SELECT ");
        writableDb.append("message_thread_id");
        writableDb.append(", ");
        writableDb.append("snippet");
        writableDb.append(", ");
        writableDb.append("max_message_id");
        writableDb.append(", ");
        a_2.n(writableDb, "last_read_message_id", ", ", "max_deleted_message_id", ", ");
        a_2.n(writableDb, "local_last_read_message_id", ", ", "local_max_deleted_message_id", ",  NULL AS ");
        // group_thread is 1 when the correlated count of message_thread_participants rows with the
        // same message_thread_id is above 2, and 0 otherwise. A thread with 3 participants gets 1;
        // one with 2 gets 0. The participants table must therefore exist when this runs.
        a_2.n(writableDb, "name", ",  (CASE WHEN (SELECT COUNT(*) FROM ", "message_thread_participants", " WHERE ");
        a_2.n(writableDb, "message_thread_participants", ".", "message_thread_id", "=");
        a_2.n(writableDb, TABLE_NAME, ".", "message_thread_id", ") > 2  THEN 1 ELSE 0 END) AS ");
        a_2.n(writableDb, "group_thread", ",  0 AS ", "event_id", ", ");
        SqlExecUtils.appendThreeAndExec(writableDb, "original_outbound_thread_id", " FROM ", TABLE_NAME, db);
    }

    public static void upgrade(SQLiteDatabase sqLiteDatabase, int previousVersion) throws SQLException {
        // The copy is built in the layout of previousVersion, so the rows migrateRows selects must
        // fit that layout. The DELETE empties a "_new" table left by an earlier attempt, because
        // CREATE IF NOT EXISTS keeps it. The DROP follows the copy because the SELECT reads the
        // original, and the rename must come after the DROP.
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
        if (version == 97) {
            StringBuilder writableDb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id",
                    " INTEGER PRIMARY KEY,");
            writableDb.append("snippet");
            writableDb.append(" TEXT,");
            writableDb.append("max_message_id");
            writableDb.append(" INTEGER,");
            a_2.n(writableDb, "last_read_message_id", " INTEGER,", "max_deleted_message_id", " INTEGER,");
            a_2.n(writableDb, "local_last_read_message_id", " INTEGER,", "local_max_deleted_message_id", " INTEGER,");
            writableDb.append("original_outbound_thread_id");
            writableDb.append(" INTEGER);");
            sqLiteDatabase.execSQL(writableDb.toString());
            // The index name is fixed, not tied to the table, so while the copy is built it still
            // belongs to the original table. Without the DROP, CREATE INDEX IF NOT EXISTS would do
            // nothing, and the index would vanish with the original table. SQLite keeps an index
            // attached to its table through ALTER TABLE RENAME.
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX IF NOT EXISTS ");
            sb.append("message_threads_original_outbound_thread_id");
            a_2.n(sb, " ON ", tableName, " (", "original_outbound_thread_id");
            sb.append(");");
            sqLiteDatabase.execSQL(sb.toString());
            return;
        } else if (version == 105) {
            StringBuilder writableDb2 = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id",
                    " INTEGER PRIMARY KEY,");
            writableDb2.append("snippet");
            writableDb2.append(" TEXT,");
            writableDb2.append("max_message_id");
            writableDb2.append(" INTEGER,");
            a_2.n(writableDb2, "last_read_message_id", " INTEGER,", "max_deleted_message_id", " INTEGER,");
            a_2.n(writableDb2, "local_last_read_message_id", " INTEGER,", "local_max_deleted_message_id", " INTEGER,");
            a_2.n(writableDb2, "name", " VARCHAR(100),", "group_thread", " INTEGER DEFAULT 0,");
            sqLiteDatabase.execSQL(LogFormat.appendFourToString(writableDb2, "event_id", " INTEGER DEFAULT 0,", "original_outbound_thread_id", " INTEGER);"));
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("CREATE INDEX IF NOT EXISTS ");
            sb2.append("message_threads_original_outbound_thread_id");
            a_2.n(sb2, " ON ", tableName, " (", "original_outbound_thread_id");
            sb2.append(");");
            sqLiteDatabase.execSQL(sb2.toString());
        } else if (version != 140) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        } else {
            StringBuilder writableDb3 = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_thread_id",
                    " INTEGER PRIMARY KEY,");
            writableDb3.append("snippet");
            writableDb3.append(" TEXT,");
            writableDb3.append("max_message_id");
            writableDb3.append(" INTEGER,");
            a_2.n(writableDb3, "last_read_message_id", " INTEGER,", "max_deleted_message_id", " INTEGER,");
            a_2.n(writableDb3, "local_last_read_message_id", " INTEGER,", "local_max_deleted_message_id", " INTEGER,");
            a_2.n(writableDb3, "name", " VARCHAR(100),", "group_thread", " INTEGER DEFAULT 0,");
            sqLiteDatabase.execSQL(LogFormat.appendFourToString(writableDb3, "event_id", " INTEGER DEFAULT 0,", "original_outbound_thread_id", " INTEGER);"));
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS message_threads_original_outbound_thread_id");
            StringBuilder sb3 = new StringBuilder();
            sb3.append("CREATE INDEX IF NOT EXISTS ");
            sb3.append("message_threads_original_outbound_thread_id");
            a_2.n(sb3, " ON ", tableName, " (", "original_outbound_thread_id");
            sb3.append(");");
            sqLiteDatabase.execSQL(sb3.toString());
        }
    }
}
