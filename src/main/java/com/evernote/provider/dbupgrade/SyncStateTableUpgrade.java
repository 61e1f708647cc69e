/*
 * Creates and migrates the "usn_state" table of sync counters, choosing the column layout by a
 * schema version number. createTable(db) builds the newest layout (140) and seeds it with one
 * zeroed row inside a transaction. upgrade builds a temporary "usn_state_new" in the layout for
 * the given version and copies the old rows into it with an INSERT…SELECT that fills added columns
 * with 0. It then drops the old table and renames the new one into its place. Versions without a
 * branch raise a RuntimeException in createTable or migrateRows.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade {

    public static void createTable(SQLiteDatabase db) throws SQLException{
        db.beginTransaction();
        try{
            // Creating and seeding share one transaction, so if the insert throws, endTransaction
            // runs without setTransactionSuccessful and rolls back both; the table is never left
            // existing but empty.
            createTable(db, "usn_state", 140);//create
            initTable(db, "usn_state", 140);//init
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Only versions 140 and 86 insert a row; any other version inserts nothing and raises no
     * error. For 140, initial_update_count and is_backfilling_business are not put, so they take
     * their DEFAULT 0.
     */
    private static void initTable(SQLiteDatabase db, String tableName, int currentVersion){
        if(currentVersion == 140){
            ContentValues values = new ContentValues();
            values.put("usn", 0);
            values.put("business_usn", 0);
            values.put("msg_max_event_id", 0);
            db.insert(tableName, null, values);
        } else if(currentVersion == 86){
            ContentValues values = new ContentValues();
            values.put("usn", 0);
            values.put("business_usn", 0);
            db.insert(tableName, null, values);
        }
    }

    /**
     * INSERT INTO has no column list, so values match the new table's columns by position, and the
     * SELECT must yield exactly as many values as the layout createTable builds for the same
     * version. For example, 97 selects usn, business_usn and a literal 0 for msg_max_event_id:
     * three values for the three-column 97 layout. The source is always the old "usn_state".
     * Version 140 has no branch here.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int currenVersion){
        if(currenVersion == 86){
            db.execSQL(new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ").append("usn").append(", 0 AS ").append("business_usn").append(" FROM ").append("usn_state").toString());
        } else if (currenVersion == 97){
            db.execSQL(new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ").append("usn").append(", ").append("business_usn").append(", 0 AS ").append("msg_max_event_id").append(" FROM ").append("usn_state").toString());
        } else if(currenVersion == 122){
            db.execSQL(new StringBuilder().append("INSERT INTO ").append(tableName).append(" SELECT ").append("usn").append(", ").append("business_usn").append(", ").append("msg_max_event_id").append(", 0 AS ").append("initial_update_count").append(", 0 AS ").append("is_backfilling_business").append(" FROM ").append("usn_state").toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currenVersion);
        }
    }

    /**
     * Runs no transaction of its own. CREATE TABLE IF NOT EXISTS keeps an existing usn_state_new,
     * so the DELETE clears any rows already in it; without it a repeated run would duplicate rows.
     * The old table is dropped only after the copy succeeds, and the rename comes last so the
     * final name stays "usn_state". An unhandled version throws before the drop, which leaves
     * usn_state in place.
     */
    public static void upgrade(SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, "usn_state_new", currentVersion);
        db.execSQL("DELETE FROM usn_state_new;");
        migrateRows(db, "usn_state_new", currentVersion);
        db.execSQL("DROP TABLE usn_state");
        db.execSQL("ALTER TABLE usn_state_new RENAME TO usn_state");
    }

    /**
     * Layouts 140 and 122 are identical, with DEFAULT 0 on each column. Layouts 97 and 86 declare
     * NOT NULL with no defaults, so every insert into them must supply every column.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int currentVersion) throws SQLException {
        if(currentVersion == 140) {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "usn" + " INTEGER DEFAULT 0," +
                    "business_usn" + " INTEGER DEFAULT 0," +
                    "msg_max_event_id" + " INTEGER DEFAULT 0," +
                    "initial_update_count" + " INTEGER DEFAULT 0," +
                    "is_backfilling_business" + " INTEGER DEFAULT 0);";
            db.execSQL(sql);
        } else if(currentVersion == 122){
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "usn" + " INTEGER DEFAULT 0," +
                    "business_usn" + " INTEGER DEFAULT 0," +
                    "msg_max_event_id" + " INTEGER DEFAULT 0," +
                    "initial_update_count" + " INTEGER DEFAULT 0," +
                    "is_backfilling_business" + " INTEGER DEFAULT 0);";
            db.execSQL(sql);
        } else if (currentVersion == 97){
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "usn" + " INTEGER NOT NULL," +
                    "business_usn" + " INTEGER NOT NULL," +
                    "msg_max_event_id" + " INTEGER NOT NULL);";
            db.execSQL(sql);
        }  else if(currentVersion == 86){
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "usn" + " INTEGER NOT NULL," +
                    "business_usn" + " INTEGER NOT NULL);";

            db.execSQL(sql);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }
}
