/*
 * Creates the "user_profile" table of user profile fields keyed by user_id. The public createTable
 * overloads pass 140 or a caller's version to the private builder. That builder accepts only 140
 * and 97, which both give the same eight-column layout, and throws for any other version. upgrade
 * builds "user_profile_new", clears it, calls migrateRows, drops the old table and renames the new
 * one into place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserProfileTableUpgrade {

    private static final String TABLE_NAME = "user_profile";

    public static void createTable(SQLiteDatabase db) throws SQLException{
        createTable(db, "user_profile", 140);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException{
        // The private createTable throws for unhandled versions before anything is dropped, so
        // user_profile is left as it was. The DELETE clears rows that CREATE TABLE IF NOT EXISTS
        // would keep in an existing user_profile_new.
        createTable(db, "user_profile_new", oldVersion);
        db.execSQL("DELETE FROM user_profile_new;");
        migrateRows(db, "user_profile_new", oldVersion);
        db.execSQL("DROP TABLE user_profile");
        db.execSQL("ALTER TABLE user_profile_new RENAME TO user_profile");
    }

    private static void migrateRows(SQLiteDatabase db, String tablename, int oldVersion){
    }

    /**
     * Always targets TABLE_NAME, unlike upgrade, which builds the temporary "user_profile_new".
     */
    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, TABLE_NAME, oldVersion);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException{
        if(oldVersion == 140) {
            // user_id is INTEGER PRIMARY KEY, so each user id maps to at most one row.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "user_id" + " INTEGER PRIMARY KEY, " +
                    "name" + " TEXT, " +
                    "email" + " TEXT, " +
                    "username" + " TEXT, " +
                    "time_joined" + " INTEGER, " +
                    "photo_last_updated" + " INTEGER, " +
                    "photo_url" + " TEXT, " +
                    "same_business" + " TEXT);";

            db.execSQL(sql);
        } else if (oldVersion == 97) {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "user_id" + " INTEGER PRIMARY KEY, " +
                    "name" + " TEXT, " +
                    "email" + " TEXT, " +
                    "username" + " TEXT, " +
                    "time_joined" + " INTEGER, " +
                    "photo_last_updated" + " INTEGER, " +
                    "photo_url" + " TEXT, " +
                    "same_business" + " TEXT);";

            db.execSQL(sql);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
