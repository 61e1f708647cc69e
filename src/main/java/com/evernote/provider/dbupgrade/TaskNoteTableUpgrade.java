/*
 * Creates the table linking tasks to notes, with one row per pair of task and note GUIDs.
 * createTable(db) and upgrade both pass a version to the three-argument createTable, which builds
 * the same layout for any version at or above FIRST_CREATED_VERSION and throws for older ones.
 * upgrade always targets "task_note".
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.TaggedLogger;

public class TaskNoteTableUpgrade {

    /**
     * Lowest version accepted: upgrade(db, 130) throws, while 131 or 140 creates the table.
     */
    private static final int FIRST_CREATED_VERSION = 131;

    static final TaggedLogger LOGGER = TaggedLogger.forClass(TaskNoteTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "task_note", 140);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException{
        createTable(db, "task_note", oldVersion);
    }

    public static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException{
        // IF NOT EXISTS makes repeated calls harmless once the table exists. The composite primary
        // key allows only one row per task/note pair, and note_state is 1 when an insert omits it.
        if (oldVersion >= FIRST_CREATED_VERSION) {
            LOGGER.infoWithThrowable("Create task note table.", null);
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                    .append(" (")
                    .append("task_guid").append(" VARCHAR (36) NOT NULL,")
                    .append("note_guid").append(" VARCHAR (36) NOT NULL,")
                    .append("note_share_id").append(" VARCHAR (36),")
                    .append("note_title").append(" VARCHAR (255) NOT NULL,")
                    .append("note_state").append(" INTEGER NOT NULL DEFAULT (")
                    .append(1).append("),")
                    .append("PRIMARY KEY (")
                    .append("task_guid").append(", ")
                    .append("note_guid")
                    .append("));");
            db.execSQL(stringBuilder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
