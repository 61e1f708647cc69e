/*
 * Creates the notebooks table if absent, then attaches two triggers and a sort index. The triggers
 * derive the grouping columns (name_string_group, name_num_val and their stack counterparts) from
 * name and stack. They fire after each insert and after each update that sets name or stack, so
 * those columns track the row. The index then orders rows by the derived columns. addTriggers runs
 * only after the CREATE TABLE because the triggers are declared on this table.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds the personal notebooks table of a new install at the current schema. The columns are the
 * ones the notebook list, search and provider queries read; the grouping triggers and the name
 * index follow the remote notebooks table, with name in place of share_name.
 */
public final class NotebooksTableUpgrade {

    private static final String TABLE_NAME = "notebooks";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "guid VARCHAR(36) PRIMARY KEY,"
                + "name VARCHAR(100) NOT NULL,"
                + "usn INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "stack VARCHAR(100),"
                + "offline INTEGER DEFAULT 0,"
                + "published INTEGER DEFAULT 0,"
                + "shared_notebook_ids TEXT,"
                + "note_count INTEGER DEFAULT 0,"
                + "nb_order INTEGER DEFAULT 0,"
                + "size INTEGER DEFAULT 0,"
                + "downloaded INTEGER DEFAULT 0,"
                + "deleted INTEGER DEFAULT 0,"
                + "is_cooperation_space INTEGER DEFAULT 0,"
                + "name_string_group TEXT,"
                + "name_num_val INTEGER DEFAULT 0,"
                + "stack_string_group TEXT,"
                + "stack_num_val INTEGER DEFAULT 0);");
        addTriggers(database);
        // Orders by first-character group, then by leading number, then by name; the UNICODE
        // collation breaks ties between names that the localized collation counts as equal.
        database.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_name ON " + TABLE_NAME
                + " (name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, name COLLATE LOCALIZED ASC,"
                + " name COLLATE UNICODE ASC);");
    }

    /** Fills the name and stack grouping columns from string_grouping_lookup, as for remote notebooks. */
    private static void addTriggers(SQLiteDatabase database) {
        // The lookup subquery yields NULL when the first character has no row in
        // string_grouping_lookup, so the next UPDATE falls back to that character uppercased, e.g.
        // "apple" gives "A". NEW.name * 1 keeps the leading number SQLite reads from the text: "12
        // Recipes" gives 12, "Work" gives 0. A NULL stack leaves both stack columns NULL.
        String triggerBody = " UPDATE " + TABLE_NAME + " SET name_string_group=( SELECT group_char FROM string_grouping_lookup"
                + " WHERE start_char=substr(NEW.name, 1, 1)) WHERE " + TABLE_NAME + ".guid = NEW.guid;"
                + " UPDATE " + TABLE_NAME + " SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE "
                + TABLE_NAME + ".guid = NEW.guid AND name_string_group IS NULL;"
                + " UPDATE " + TABLE_NAME + " SET name_num_val=NEW.name * 1 WHERE " + TABLE_NAME + ".guid = NEW.guid;"
                + " UPDATE " + TABLE_NAME + " SET stack_num_val=NEW.stack * 1 WHERE " + TABLE_NAME + ".guid = NEW.guid;"
                + " UPDATE " + TABLE_NAME + " SET stack_string_group=( SELECT group_char FROM string_grouping_lookup"
                + " WHERE start_char=substr(NEW.stack, 1, 1)) WHERE " + TABLE_NAME + ".guid = NEW.guid;"
                + " UPDATE " + TABLE_NAME + " SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE "
                + TABLE_NAME + ".guid = NEW.guid AND stack_string_group IS NULL;";
        String insertTrigger = TABLE_NAME + "_insert_name_string_group";
        // This CREATE TRIGGER has no IF NOT EXISTS, so without the drop a second run would fail;
        // the drop also replaces a trigger with an older body.
        database.execSQL("DROP TRIGGER IF EXISTS " + insertTrigger);
        database.execSQL("CREATE TRIGGER " + insertTrigger + " AFTER INSERT ON " + TABLE_NAME
                + " FOR EACH ROW BEGIN " + triggerBody + " END;");
        String updateTrigger = TABLE_NAME + "_update_name_string_group";
        database.execSQL("DROP TRIGGER IF EXISTS " + updateTrigger);
        // The body writes only the derived columns, never name or stack, so these updates do not
        // fire this trigger again.
        database.execSQL("CREATE TRIGGER " + updateTrigger + " AFTER UPDATE OF name, stack ON " + TABLE_NAME
                + " FOR EACH ROW BEGIN " + triggerBody + " END;");
    }
}
