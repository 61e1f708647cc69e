/*
 * Creates and migrates the messages table, keyed by the pair (message_id, message_thread_id).
 * createTable knows four layouts. Versions 97 and 99 have six columns ending in received_at, while
 * 105 and 140 add reshare_message and event_id, both defaulting to 0. upgrade builds a "_new"
 * table in the requested version's layout, copies rows into it through migrateRows, drops the
 * original and renames the copy.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.SessionUtils;

import androidx.appcompat.app.SqlUtils;
import androidx.appcompat.view.menu.a_2;

import sqlhelper.SqlExecUtils;

public class MessagesTableUpgrade {

    private static final String TABLE_NAME = "messages";

    public static void createTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        createTable(sqLiteDatabase, TABLE_NAME, 140);
    }

    /**
     * The fragments give no target column list, so each SELECT must yield the target layout's
     * columns in order: six for 99 and eight for 105. Any other version throws before inserting,
     * and because upgrade has not yet dropped anything, the original table stays intact.
     */
    private static void migrateRows(SQLiteDatabase db, String newTableName, int previousVersion) {
        if (previousVersion != 105) {
            if (previousVersion != 99) {
                throw new RuntimeException("Please write the upgrade routine for version:" + previousVersion);
            }
            // For 99 the sixth value is a literal null, so received_at is NULL in every copied
            // row. A CURRENT_TIMESTAMP default only applies when the column is left out of an
            // insert, not when NULL is given explicitly.
            StringBuilder writableDb = SessionUtils.builderOf("INSERT INTO ", newTableName, " SELECT ", "message_id", ", ");
            a_2.n(writableDb, "message_thread_id", " , ", "sender_id", ", ");
            a_2.n(writableDb, "sent_at", ", ", "message_body", ",null  FROM ");
            SqlUtils.exec(writableDb, TABLE_NAME, db);
        } else {
            // For 105 the existing received_at values are carried over, and reshare_message and
            // event_id are set to 0 in every copied row, matching their column defaults.
            StringBuilder writableDb2 = SessionUtils.builderOf("INSERT INTO ", newTableName, " SELECT ", "message_id", ", ");
            a_2.n(writableDb2, "message_thread_id", " , ", "sender_id", ", ");
            a_2.n(writableDb2, "sent_at", ", ", "message_body", ", ");
            a_2.n(writableDb2, "received_at", ",  0 AS ", "reshare_message", ",  0 AS ");
            SqlExecUtils.appendThreeAndExec(writableDb2, "event_id", " FROM ", TABLE_NAME, db);
        }
    }

    /**
     * DELETE empties a "_new" table that CREATE IF NOT EXISTS kept from an earlier attempt. The
     * DROP must follow migrateRows because the SELECT reads the original, and the rename comes
     * last, once the name is free.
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
        // The branches are tested in the order 140, 99, 105, 97. The 97 and 99 statements differ
        // only by a space before PRIMARY KEY, and 105 repeats 140. Any other number throws without
        // running SQL.
        if (version == 140) {
            StringBuilder writableDb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_id", " INTEGER NOT NULL,");
            writableDb.append("message_thread_id");
            writableDb.append(" INTEGER NOT NULL,");
            writableDb.append("sender_id");
            writableDb.append(" INTEGER NOT NULL,");
            writableDb.append("sent_at");
            writableDb.append(" INTEGER NOT NULL,");
            writableDb.append("message_body");
            writableDb.append(" TEXT,");
            writableDb.append("received_at");
            // SQLite stores CURRENT_TIMESTAMP as UTC text such as 'YYYY-MM-DD HH:MM:SS', while
            // sent_at is declared INTEGER.
            writableDb.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
            writableDb.append("reshare_message");
            writableDb.append(" INTEGER DEFAULT 0,");
            a_2.n(writableDb, "event_id", " INTEGER DEFAULT 0,PRIMARY KEY (", "message_id", ",");
            SqlExecUtils.appendTwoAndExec(writableDb, "message_thread_id", "));", sqLiteDatabase);
            return;
        } else if (version == 99) {
            StringBuilder writableDb2 = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_id", " INTEGER NOT NULL,");
            writableDb2.append("message_thread_id");
            writableDb2.append(" INTEGER NOT NULL,");
            writableDb2.append("sender_id");
            writableDb2.append(" INTEGER NOT NULL,");
            writableDb2.append("sent_at");
            writableDb2.append(" INTEGER NOT NULL,");
            writableDb2.append("message_body");
            writableDb2.append(" TEXT,");
            writableDb2.append("received_at");
            writableDb2.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (");
            writableDb2.append("message_id");
            writableDb2.append(",");
            SqlExecUtils.appendTwoAndExec(writableDb2, "message_thread_id", "));", sqLiteDatabase);
        } else if (version == 105) {
            StringBuilder writableDb3 = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_id", " INTEGER NOT NULL,");
            writableDb3.append("message_thread_id");
            writableDb3.append(" INTEGER NOT NULL,");
            writableDb3.append("sender_id");
            writableDb3.append(" INTEGER NOT NULL,");
            writableDb3.append("sent_at");
            writableDb3.append(" INTEGER NOT NULL,");
            writableDb3.append("message_body");
            writableDb3.append(" TEXT,");
            writableDb3.append("received_at");
            writableDb3.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
            writableDb3.append("reshare_message");
            writableDb3.append(" INTEGER DEFAULT 0,");
            a_2.n(writableDb3, "event_id", " INTEGER DEFAULT 0,PRIMARY KEY (", "message_id", ",");
            SqlExecUtils.appendTwoAndExec(writableDb3, "message_thread_id", "));", sqLiteDatabase);
        } else if (version != 97) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        } else {
            StringBuilder writableDb4 = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", tableName, " (", "message_id", " INTEGER NOT NULL,");
            writableDb4.append("message_thread_id");
            writableDb4.append(" INTEGER NOT NULL,");
            writableDb4.append("sender_id");
            writableDb4.append(" INTEGER NOT NULL,");
            writableDb4.append("sent_at");
            writableDb4.append(" INTEGER NOT NULL,");
            writableDb4.append("message_body");
            writableDb4.append(" TEXT,");
            writableDb4.append("received_at");
            writableDb4.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (");
            writableDb4.append("message_id");
            writableDb4.append(",");
            SqlExecUtils.appendTwoAndExec(writableDb4, "message_thread_id", "));", sqLiteDatabase);
        }
    }
}
