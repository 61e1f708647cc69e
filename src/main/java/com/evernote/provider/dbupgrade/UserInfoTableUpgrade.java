/*
 * Creates and upgrades the "user_info" table of user id, name and email, along with an index on
 * user_id. createTable(db) builds the version-140 layout. For version 86, upgrade only creates the
 * table, which does nothing if it already exists. For 90, it rebuilds the table through
 * "user_info_new", copies the rows and swaps the names. For other versions upgrade does nothing,
 * while the private createTable and migrateRows throw for versions they don't handle.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {

    public static void createTable(SQLiteDatabase db) throws SQLException{
        createTable(db, "user_info", 140);
    }

    /**
     * Copies the three columns by position from the old user_info; only version 90 is accepted.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion){
        if(oldVersion == 90) {
            String sql = "INSERT INTO " + tableName + " SELECT " +
                    "user_id" + ", " +
                    "name" + ", " +
                    "email" + " FROM " +
                    "user_info";
            db.execSQL(sql);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        if(oldVersion == 86){
            createTable(db, "user_info", oldVersion);
        } else if(oldVersion == 90){
            createTable(db, "user_info_new", oldVersion);
            // CREATE TABLE IF NOT EXISTS keeps an existing user_info_new, so the DELETE clears any
            // leftover rows. The old table is dropped only after the copy, and the rename restores
            // the name "user_info".
            db.execSQL("DELETE FROM user_info_new;");
            migrateRows(db, "user_info_new", oldVersion);
            db.execSQL("DROP TABLE user_info");
            db.execSQL("ALTER TABLE user_info_new RENAME TO user_info");
        }

    }

    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException{
        // The 86 layout makes user_id INTEGER PRIMARY KEY, which allows one row per id. The 90 and
        // 140 layouts use a plain INTEGER column, which allows duplicate ids.
        if(oldVersion == 140) {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "user_id" + " INTEGER," +
                    "name" + " TEXT," +
                    "email" + " TEXT);";

            db.execSQL(sql);

            sql = "CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " (" + "user_id" + ");";

            db.execSQL(sql);
        } else if (oldVersion == 90) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "user_id" + " INTEGER," +
                    "name" + " TEXT," +
                    "email" + " TEXT);");
            // SQLite index names are global to the database, so the existing user_info_user_id on
            // the old table would satisfy IF NOT EXISTS and leave the new table unindexed.
            // Dropping it first moves the index onto user_info_new, where it survives the later
            // DROP TABLE user_info and the rename.
            db.execSQL("DROP INDEX IF EXISTS user_info_user_id;");
            db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON "
                    + tableName + " (" + "user_id" + ");");
        } else if (oldVersion == 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "user_id" + " INTEGER PRIMARY KEY," +
                    "name" + " TEXT," +
                    "email" + " TEXT);");
            db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON "
                    + tableName + " (" + "user_id" + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
