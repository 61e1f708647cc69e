/*
 * Builds the SQLite notes table at its newest schema, or rebuilds it one schema version at a time
 * during an upgrade. An upgrade to version n creates notes_new with that version's columns and
 * empties it. It then copies the rows of notes into it, with a constant for each column the
 * version adds, drops notes and renames notes_new to notes. Only after the rename does it recreate
 * the triggers and, from version 118 on, the indices, because SQLite discards both with the
 * dropped table. The row copy reads the columns of the previous supported version from notes, so
 * versions must be applied in ascending order. The triggers keep the derived string_group and
 * title_num_val columns in step with title, and mark a note whose dirty flag is set while it has
 * an upload-state row.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.TaggedLogger;

import text2.AppUtils;

/**
 * Has only static methods; the logger is the one shared member, and no state carries over between
 * calls.
 */
public final class NotesTableUpgrade {
    /**
     * Used only by the version 118 row copy, to report how many milliseconds the string_group and
     * title_num_val backfill took.
     */
    static final TaggedLogger LOGGER = TaggedLogger.forClass(NotesTableUpgrade.class);
    
    /**
     * Recreates the notes triggers for schema version n. From 120 up it builds the two
     * string-group triggers plus the upload-state trigger; for 118 and 119 it builds only the
     * string-group triggers; below 118 it does nothing. Every trigger is declared ON notes,
     * whatever table a caller has just built, so this must run once the table with the version's
     * columns carries the name notes, as upgrade ensures by calling it after its rename.
     */
    public static void addTriggers(SQLiteDatabase database, int n) {
        // This branch repeats the 118 statements word for word before adding the upload-state
        // trigger, so a change to either string-group trigger has to be made in both branches.
        if (n >= 120) {
            // Dropping first lets the new definition replace an existing trigger of the same name;
            // CREATE TRIGGER without IF NOT EXISTS raises an error when the name is already taken.
            database.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // After each insert, three updates run in order on the row with the new guid.
            // string_group takes the lookup's group_char for the title's first character, which is
            // NULL when the lookup has no such row; the second update then fills only that NULL
            // with the upper-cased first character; title_num_val takes title * 1, which SQLite
            // converts from the title's leading numeric prefix. So "42 bananas" with no lookup row
            // for "4" gets string_group "4" and title_num_val 42, while "bananas" gets "B" and 0.
            database.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            database.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // Same three updates as the insert trigger, but fired only when title is in an
            // UPDATE's SET list. The trigger's own updates set string_group and title_num_val,
            // never title, so they do not fire this trigger again.
            database.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            database.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state");
            // With neither BEFORE nor AFTER given, SQLite runs this as a BEFORE trigger. It acts
            // only when dirty is updated to 1 for a note that already has a row in
            // note_upload_state, and then sets edited_during_upload=1 on that row. An update that
            // sets dirty to 0, or one on a note with no upload row, leaves note_upload_state
            // unchanged.
            database.execSQL("CREATE TRIGGER notes_update_upload_state UPDATE OF dirty ON notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        } else if (n >= 118) {
            // Versions 118 and 119 get the same two string-group triggers as the branch above, but
            // no upload-state trigger.
            database.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            database.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
            database.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            database.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes FOR EACH ROW BEGIN  UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; END;");
        }
    }
    
    /**
     * Rebuilds the notes indices for versions 118 and up, and does nothing below 118, where
     * createTable builds the indices itself on the new table. Each index is dropped before its
     * CREATE INDEX IF NOT EXISTS, because that clause alone would keep an older index of the same
     * name, whatever its columns. Every statement names the table notes, so this also has to run
     * after upgrade's rename.
     */
    private static void createIndices(SQLiteDatabase database, int n) {
        if (n >= 118) {
            // The city, state and country indices that versions 86 to 111 create are dropped here
            // and not recreated, so from 118 on no index covers those three columns.
            database.execSQL("DROP INDEX IF EXISTS notes_city");
            database.execSQL("DROP INDEX IF EXISTS notes_state");
            database.execSQL("DROP INDEX IF EXISTS notes_country");
            database.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");
            // Recreated under its old name, so the single-column index from an earlier createTable
            // is replaced rather than kept.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);");
            database.execSQL("DROP INDEX IF EXISTS notes_updated");
            // is_active and note_restrictions lead the key, so a query that fixes both can read
            // matching rows straight from the index in updated-descending order. This replaces the
            // single-column updated index of versions 104 and 111, which has the same name.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_updated ON notes (is_active,note_restrictions,updated DESC);");
            database.execSQL("DROP INDEX IF EXISTS notes_created");
            // Same layout as notes_updated, ordered by created instead, and it replaces the
            // earlier single-column created index of the same name.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_created ON notes (is_active,note_restrictions,created DESC);");
            database.execSQL("DROP INDEX IF EXISTS notes_title");
            // After the two leading columns, the sort key is string_group under Android's
            // LOCALIZED collation, string_group again under its UNICODE collation, then
            // title_num_val, then title under LOCALIZED. A query gets its ordering from this index
            // only when its ORDER BY lists the same terms with the same collations in this order.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_title ON notes (is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            database.execSQL("DROP INDEX IF EXISTS notes_title_nb_guid");
            // Same sort key as notes_title with notebook_guid in front, for title-ordered lists
            // within one notebook. Unlike notes_title, title_num_val here is declared with COLLATE
            // LOCALIZED.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_title_nb_guid ON notes (notebook_guid,is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            database.execSQL("DROP INDEX IF EXISTS notes_content_class");
            // content_class and size keep the single-column indices they had before 118, rebuilt
            // under the same names.
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
            database.execSQL("DROP INDEX IF EXISTS notes_size");
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_size ON notes (size);");
        }
    }
    
    /**
     * Builds the newest notes schema in one step, with its triggers and indices and without any
     * row copy.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Passing the name notes makes the table, its triggers and its indices all land on the
        // same table, since the latter two always target notes.
        createTable(database, "notes");
    }
    
    // Copies the rows of the current notes table into table s, filling in the columns added by version n.
    private static void migrateRows(SQLiteDatabase database, String s, int n) {
        // Each branch runs a positional INSERT ... SELECT, so the SELECT list must give exactly
        // the columns of createTable(s, n), in the same order. That means the previous version's
        // columns read from notes, with a constant AS alias in the slot of each column that n
        // adds. Each constant equals that column's declared default, such as 0 for state_mask or
        // NULL for conflict_guid. Only 85, 86, 88, 97, 104, 111, 118, 119, 120 and 134 are
        // handled; any other n throws.
        if (n == 85) {
            // Version 85 appends state_mask after content_class and sets it to 0 for every copied
            // row.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",0 AS ").append("state_mask").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 86) {
            // Version 86 puts conflict_guid between content_class and state_mask. The NULL
            // placeholder therefore sits in that slot, while state_mask is still copied from
            // notes.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",NULL AS ").append("conflict_guid").append(",").append("state_mask").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 88) {
            // Version 88 keeps every 86 column and appends titleQuality, which is set to -1 for
            // each copied row, matching its declared default.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("state_mask").append(",").append(-1).append(" AS ").append("titleQuality").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 97) {
            // Version 97 adds two columns at different positions: last_editor_id right after
            // conflict_guid and note_restrictions at the end, both set to 0.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(", 0 AS ").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",0 AS ").append("note_restrictions").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 104) {
            // Version 104 copies all 97 columns, now including last_editor_id and
            // note_restrictions from notes, and appends last_viewed as 0.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",").append("note_restrictions").append(", 0 AS ").append("last_viewed").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 97) {
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(", 0 AS ").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",0 AS ").append("note_restrictions").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 111) {
            // Version 111 appends size and size_delta, both 0 for copied rows.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",").append("note_restrictions").append(",").append("last_viewed").append(", 0 AS ").append("size").append(", 0 AS ").append("size_delta").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 118) {
            // Version 118 appends string_group as NULL and title_num_val as 0, then fills both in
            // with the bulk updates that follow.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",").append("note_restrictions").append(",").append("last_viewed").append(",").append("size").append(",").append("size_delta").append(", NULL AS ").append("string_group").append(",  0 AS ").append("title_num_val").append(" FROM ").append("notes").append(";").toString());
            // Taken after the copy, so the logged figure covers only the three updates below.
            final long currentTimeMillis = System.currentTimeMillis();
            // notes_new has no triggers yet, and inserting into it would not fire triggers
            // declared on notes anyway, so these three updates repeat the string-group trigger
            // logic for the rows already copied. Rows whose first title character has no lookup
            // entry get NULL from this first update.
            database.execSQL(new StringBuilder().append("UPDATE ").append(s).append(" SET ").append("string_group").append("=").append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )").toString());
            // Must run after the lookup update so that it touches only the rows left NULL: with no
            // lookup entry for "q", a title starting with "q" gets "Q".
            database.execSQL(new StringBuilder().append("UPDATE ").append(s).append(" SET ").append("string_group").append("=UPPER(substr(").append("title").append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
            // Same conversion the triggers use: a title of "7 ideas" gets 7, and a title without a
            // leading number gets 0.
            database.execSQL(new StringBuilder().append(" UPDATE ").append(s).append(" SET ").append("title_num_val").append("=").append("title").append(" * 1").toString());
            // Reports the elapsed milliseconds of the backfill as a plain number appended to the
            // message.
            NotesTableUpgrade.LOGGER.info(new StringBuilder().append("Time to fill in string group column for notes table: ").append(System.currentTimeMillis() - currentTimeMillis).toString());
        }
        else if (n == 119) {
            // Version 119 copies every 118 column, including the string_group and title_num_val
            // values filled in by the 118 step or its triggers, and appends unjoined_nb_shard as
            // NULL.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",").append("note_restrictions").append(",").append("last_viewed").append(",").append("size").append(",").append("size_delta").append(",").append("string_group").append(", ").append("title_num_val").append(",  NULL AS ").append("unjoined_nb_shard").append(" FROM ").append("notes").append(";").toString());
        }
        else if (n == 120) {
            // Version 120 adds no column: createTable gives it the 119-and-up schema, so this copy
            // passes every column through unchanged. What changes at 120 is the deletion below and
            // the upload-state trigger that addTriggers adds from 120 on.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",").append("note_restrictions").append(",").append("last_viewed").append(",").append("size").append(",").append("size_delta").append(",").append("string_group").append(", ").append("title_num_val").append(", ").append("unjoined_nb_shard").append(" FROM ").append("notes").append(";").toString());
            // Removes unrestricted notes that are flagged as public shared notes.
            final StringBuilder sb = new StringBuilder();
            // The statement runs against s after the copy, so rows leave only the new table, and
            // notes stays whole until upgrade drops it. The subquery joins s to
            // note_attribs_map_data on guid and keeps rows whose attribute key is
            // PUBLIC_SHARED_NOTE and whose note_restrictions is 0. A note with that key and any
            // nonzero note_restrictions stays.
            sb.append("DELETE FROM ");
            sb.append(s);
            sb.append(" WHERE ");
            sb.append("guid");
            sb.append(" IN ( SELECT ");
            sb.append(s);
            sb.append(".");
            sb.append("guid");
            sb.append(" FROM ");
            sb.append(s);
            sb.append(" JOIN ");
            sb.append("note_attribs_map_data");
            sb.append(" ON ");
            sb.append(s);
            sb.append(".");
            sb.append("guid");
            sb.append("=");
            sb.append("note_attribs_map_data");
            sb.append(".");
            sb.append("guid");
            sb.append(" WHERE ");
            sb.append("key");
            sb.append("='");
            sb.append("PUBLIC_SHARED_NOTE");
            sb.append("' AND ");
            sb.append("note_restrictions");
            sb.append("=0)");
            // A note with several matching attribute rows appears more than once in the subquery
            // result, which IN treats as one match, so it is still deleted only once.
            database.execSQL(sb.toString());
        }
        else {
            // Reaching this point means n matched no earlier branch, and only 134 is handled here.
            // An n such as 121 passes createTable through its 119-and-up branch and then throws
            // here, leaving notes_new created but empty and notes not yet dropped, since upgrade
            // drops notes only after this call returns.
            if (n != 134) {
                // The exception message is the given text followed by n.
                throw new RuntimeException(AppUtils.concatWithInt("Please write the upgrade routine for version:", n));
            }
            // Version 134 appends highest_service_level as NULL, the column's declared default.
            database.execSQL(new StringBuilder().append("INSERT INTO ").append(s).append(" SELECT ").append("guid").append(",").append("notebook_guid").append(",").append("title").append(",").append("content_length").append(",").append("content_hash").append(",").append("created").append(",").append("updated").append(",").append("deleted").append(",").append("is_active").append(",").append("usn").append(",").append("cached").append(",").append("dirty").append(",").append("city").append(",").append("state").append(",").append("country").append(",").append("subject_date").append(",").append("latitude").append(",").append("longitude").append(",").append("altitude").append(",").append("author").append(",").append("source").append(",").append("source_url").append(",").append("source_app").append(",").append("note_share_date").append(",").append("note_share_key").append(",").append("task_date").append(",").append("task_complete_date").append(",").append("task_due_date").append(",").append("place_name").append(",").append("content_class").append(",").append("conflict_guid").append(",").append("last_editor_id").append(",").append("state_mask").append(",").append("titleQuality").append(",").append("note_restrictions").append(",").append("last_viewed").append(",").append("size").append(",").append("size_delta").append(",").append("string_group").append(", ").append("title_num_val").append(", ").append("unjoined_nb_shard").append(",  NULL AS ").append("highest_service_level").append(" FROM ").append("notes").append(";").toString());
        }
    }
    
    /**
     * Rebuilds notes at schema version n. notes must already hold the schema of the supported
     * version just before n, because migrateRows reads those columns by name: upgrade(118), for
     * example, selects size and size_delta, which exist only from 111 on. A failing statement
     * surfaces as the SQLException thrown by execSQL, and a version with no branch throws a
     * RuntimeException.
     */
    public static void upgrade(final SQLiteDatabase database, final int n) throws SQLException {
        // CREATE TABLE IF NOT EXISTS keeps any notes_new that is already present, for instance one
        // left by an earlier call that threw before its rename, so its contents are cleared next.
        createTable(database, "notes_new", n);
        // Without this delete, leftover rows would collide with copied rows on the guid primary
        // key and make the INSERT fail.
        database.execSQL("DELETE FROM notes_new;");
        migrateRows(database, "notes_new", n);
        // Dropping notes also drops its triggers and indices, which is why both are rebuilt after
        // the rename. The indices createTable placed on notes_new for versions 85 to 111 belong to
        // that table and survive.
        database.execSQL("DROP TABLE notes");
        // The renamed table keeps the indices built on it while it was notes_new, and from here on
        // every statement naming notes reaches the copied rows.
        database.execSQL("ALTER TABLE notes_new RENAME TO notes");
        // Must follow the rename, since every trigger is declared ON notes. Created before the
        // drop, they would have attached to the old table and vanished with it.
        addTriggers(database, n);
        // Has an effect only when n is 118 or more; older versions already got their indices
        // inside createTable.
        createIndices(database, n);
    }
    
    /**
     * Builds table s at version 140, then adds the version 140 triggers and indices. Those two
     * steps always name the table notes, not s.
     */
    public static void createTable(final SQLiteDatabase database, final String s) throws SQLException {
        // 140 falls in createTable's 134-and-up branch, the newest schema, which ends with
        // highest_service_level.
        createTable(database, s, 140);
        // 140 is at least 120, so all three triggers are created, the upload-state trigger
        // included.
        addTriggers(database, 140);
        // 140 is at least 118, so the composite indices are built and the city, state and country
        // indices are dropped.
        createIndices(database, 140);
    }
    
    // Creates table s with the notes schema of version n.
    private static void createTable(SQLiteDatabase database, String s, int n) throws SQLException {
        // Versions from 134 up share one schema, and 119 through 133 share another. Below 119 only
        // 85, 86, 88, 97, 104, 111 and 118 are accepted, and any other value throws. For 85 to 111
        // each branch also builds indices on s; from 118 on only the table is created, and
        // createIndices handles the indices. IF NOT EXISTS leaves an existing table s as it is,
        // whatever its columns.
        if (n >= 134) {
            // The newest schema is the 119 columns plus highest_service_level, an INTEGER that
            // stays NULL until set. title_num_val, here and in 118 and 119, is declared without a
            // type, so SQLite gives it no type affinity and stores the integer or real that title
            // * 1 yields as it comes.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ").append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0, ").append("string_group").append(" TEXT, ").append("title_num_val").append(" NOT NULL DEFAULT 0, ").append("unjoined_nb_shard").append(" TEXT, ").append("highest_service_level").append(" INTEGER DEFAULT NULL);").toString());
        }
        else if (n >= 119) {
            // Schema used for 119 through 133: the 118 columns plus unjoined_nb_shard. Version 120
            // upgrades onto this same schema without adding a column.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ").append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0, ").append("string_group").append(" TEXT, ").append("title_num_val").append(" NOT NULL DEFAULT 0, ").append("unjoined_nb_shard").append(" TEXT);").toString());
        }
        else if (n == 85) {
            // The version 85 schema ends with content_class and state_mask and has no
            // conflict_guid yet, matching the column list migrateRows writes for 85.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("state_mask").append(" INTEGER DEFAULT 0);").toString());
            // Index names are shared across the whole SQLite database, so the old table's index of
            // this name must be dropped first. Otherwise IF NOT EXISTS would find it and skip
            // building one on s, and s would reach its rename with no index.
            database.execSQL("DROP INDEX IF EXISTS notes_notebook_guid");
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + s + " (notebook_guid);");
            database.execSQL("DROP INDEX IF EXISTS notes_content_class");
            database.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + s + " (content_class);");
        }
        else if (n == 86) {
            // Version 86 adds conflict_guid just before state_mask, the slot migrateRows fills
            // with NULL.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("state_mask").append(" INTEGER DEFAULT 0);").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(s).append(" (").append("notebook_guid").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(s).append(" (").append("content_class").append(");").toString());
            // From 86 the rebuild also indexes city, state and country; createIndices drops these
            // three again for versions 118 and up.
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(s).append(" (").append("city").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(s).append(" (").append("state").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(s).append(" (").append("country").append(");").toString());
        }
        else if (n == 88) {
            // Version 88 appends titleQuality with a default of -1, after state_mask.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(");").toString());
            // Same drop-then-create pairs as version 86, now building the five indices on the
            // version 88 table.
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(s).append(" (").append("notebook_guid").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(s).append(" (").append("content_class").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(s).append(" (").append("city").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(s).append(" (").append("state").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(s).append(" (").append("country").append(");").toString());
        }
        else if (n == 97) {
            // Version 97 places last_editor_id right after conflict_guid and appends
            // note_restrictions; both are NOT NULL with default 0, which is what migrateRows
            // writes for them.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
            // Version 97 keeps the same five single-column indices as 86 and 88.
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(s).append(" (").append("notebook_guid").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(s).append(" (").append("content_class").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(s).append(" (").append("city").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(s).append(" (").append("state").append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            database.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(s).append(" (").append("country").append(");").toString());
        }
        else if (n == 104) {
            // Version 104 appends last_viewed, NOT NULL with default 0.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            // Each index statement here has its own builder, but the SQL matches the one-line
            // builders above; with s as notes_new it reads CREATE INDEX IF NOT EXISTS
            // notes_notebook_guid ON notes_new (notebook_guid);.
            final StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX IF NOT EXISTS ");
            sb.append("notes_notebook_guid");
            sb.append(" ON ");
            sb.append(s);
            sb.append(" (");
            sb.append("notebook_guid");
            sb.append(");");
            database.execSQL(sb.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("CREATE INDEX IF NOT EXISTS ");
            sb2.append("notes_content_class");
            sb2.append(" ON ");
            sb2.append(s);
            sb2.append(" (");
            sb2.append("content_class");
            sb2.append(");");
            database.execSQL(sb2.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("CREATE INDEX IF NOT EXISTS ");
            sb3.append("notes_city");
            sb3.append(" ON ");
            sb3.append(s);
            sb3.append(" (");
            sb3.append("city");
            sb3.append(");");
            database.execSQL(sb3.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            final StringBuilder sb4 = new StringBuilder();
            sb4.append("CREATE INDEX IF NOT EXISTS ");
            sb4.append("notes_state");
            sb4.append(" ON ");
            sb4.append(s);
            sb4.append(" (");
            sb4.append("state");
            sb4.append(");");
            database.execSQL(sb4.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            final StringBuilder sb5 = new StringBuilder();
            sb5.append("CREATE INDEX IF NOT EXISTS ");
            sb5.append("notes_country");
            sb5.append(" ON ");
            sb5.append(s);
            sb5.append(" (");
            sb5.append("country");
            sb5.append(");");
            database.execSQL(sb5.toString());
            // New at 104: single-column indices on updated and created. From 118 on, createIndices
            // replaces them with composite indices of the same names, led by is_active and
            // note_restrictions.
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            final StringBuilder sb6 = new StringBuilder();
            sb6.append("CREATE INDEX IF NOT EXISTS ");
            sb6.append("notes_updated");
            sb6.append(" ON ");
            sb6.append(s);
            sb6.append(" (");
            sb6.append("updated");
            sb6.append(");");
            database.execSQL(sb6.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
            final StringBuilder sb7 = new StringBuilder();
            sb7.append("CREATE INDEX IF NOT EXISTS ");
            sb7.append("notes_created");
            sb7.append(" ON ");
            sb7.append(s);
            sb7.append(" (");
            sb7.append("created");
            sb7.append(");");
            database.execSQL(sb7.toString());
        }
        else if (n == 111) {
            // Version 111 appends size and size_delta, both NOT NULL with default 0.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ").append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0 );").toString());
            // Version 111 rebuilds all seven indices of version 104 on s, then adds one on size.
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            final StringBuilder sb8 = new StringBuilder();
            sb8.append("CREATE INDEX IF NOT EXISTS ");
            sb8.append("notes_notebook_guid");
            sb8.append(" ON ");
            sb8.append(s);
            sb8.append(" (");
            sb8.append("notebook_guid");
            sb8.append(");");
            database.execSQL(sb8.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            final StringBuilder sb9 = new StringBuilder();
            sb9.append("CREATE INDEX IF NOT EXISTS ");
            sb9.append("notes_content_class");
            sb9.append(" ON ");
            sb9.append(s);
            sb9.append(" (");
            sb9.append("content_class");
            sb9.append(");");
            database.execSQL(sb9.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            final StringBuilder sb10 = new StringBuilder();
            sb10.append("CREATE INDEX IF NOT EXISTS ");
            sb10.append("notes_city");
            sb10.append(" ON ");
            sb10.append(s);
            sb10.append(" (");
            sb10.append("city");
            sb10.append(");");
            database.execSQL(sb10.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            final StringBuilder sb11 = new StringBuilder();
            sb11.append("CREATE INDEX IF NOT EXISTS ");
            sb11.append("notes_state");
            sb11.append(" ON ");
            sb11.append(s);
            sb11.append(" (");
            sb11.append("state");
            sb11.append(");");
            database.execSQL(sb11.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            final StringBuilder sb12 = new StringBuilder();
            sb12.append("CREATE INDEX IF NOT EXISTS ");
            sb12.append("notes_country");
            sb12.append(" ON ");
            sb12.append(s);
            sb12.append(" (");
            sb12.append("country");
            sb12.append(");");
            database.execSQL(sb12.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            final StringBuilder sb13 = new StringBuilder();
            sb13.append("CREATE INDEX IF NOT EXISTS ");
            sb13.append("notes_updated");
            sb13.append(" ON ");
            sb13.append(s);
            sb13.append(" (");
            sb13.append("updated");
            sb13.append(");");
            database.execSQL(sb13.toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
            final StringBuilder sb14 = new StringBuilder();
            sb14.append("CREATE INDEX IF NOT EXISTS ");
            sb14.append("notes_created");
            sb14.append(" ON ");
            sb14.append(s);
            sb14.append(" (");
            sb14.append("created");
            sb14.append(");");
            database.execSQL(sb14.toString());
            // New at 111: an index on size, which createIndices rebuilds in the same single-column
            // form from 118 on.
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_size").toString());
            final StringBuilder sb15 = new StringBuilder();
            sb15.append("CREATE INDEX IF NOT EXISTS ");
            sb15.append("notes_size");
            sb15.append(" ON ");
            sb15.append(s);
            sb15.append(" (");
            sb15.append("size");
            sb15.append(");");
            database.execSQL(sb15.toString());
        }
        else if (n == 118) {
            // Version 118 appends string_group and title_num_val and builds no index here, since
            // upgrade calls createIndices after the rename for this version. The titleQuality
            // default is written in parentheses in this branch only, and SQLite reads it as the
            // same -1.
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT (").append(-1).append("),").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ").append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0, ").append("string_group").append(" TEXT, ").append("title_num_val").append(" NOT NULL DEFAULT 0);").toString());
        }
        else {
            if (n != 119) {
                // Any n that reaches this throw is below 119 and not one of the listed versions,
                // so upgrade(90), for example, fails here before migrateRows runs and before notes
                // is dropped.
                throw new RuntimeException(AppUtils.concatWithInt("Please write the upgrade routine for version:", n));
            }
            database.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(s).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,").append("notebook_guid").append(" VARCHAR(36) NOT NULL,").append("title").append(" VARCHAR(255) NOT NULL,").append("content_length").append(" INTEGER NOT NULL,").append("content_hash").append(" char(16) NOT NULL,").append("created").append(" INTEGER NOT NULL,").append("updated").append(" INTEGER NOT NULL,").append("deleted").append(" INTEGER NOT NULL DEFAULT 0,").append("is_active").append(" INTEGER NOT NULL,").append("usn").append(" INTEGER NOT NULL,").append("cached").append(" INTEGER NOT NULL,").append("dirty").append(" INTEGER NOT NULL,").append("city").append(" TEXT,").append("state").append(" TEXT,").append("country").append(" TEXT,").append("subject_date").append(" INTEGER,").append("latitude").append(" REAL,").append("longitude").append(" REAL,").append("altitude").append(" REAL,").append("author").append(" TEXT,").append("source").append(" TEXT,").append("source_url").append(" TEXT,").append("source_app").append(" TEXT,").append("note_share_date").append(" INTEGER, ").append("note_share_key").append(" TEXT, ").append("task_date").append(" INTEGER,").append("task_complete_date").append(" INTEGER,").append("task_due_date").append(" INTEGER,").append("place_name").append(" TEXT,").append("content_class").append(" TEXT,").append("conflict_guid").append(" TEXT,").append("last_editor_id").append(" INTEGER NOT NULL DEFAULT 0, ").append("state_mask").append(" INTEGER DEFAULT 0,").append("titleQuality").append(" INTEGER DEFAULT ").append(-1).append(",").append("note_restrictions").append(" INTEGER NOT NULL DEFAULT 0, ").append("last_viewed").append(" INTEGER NOT NULL DEFAULT 0, ").append("size").append(" INTEGER NOT NULL DEFAULT 0, ").append("size_delta").append(" INTEGER NOT NULL DEFAULT 0, ").append("string_group").append(" TEXT, ").append("title_num_val").append(" NOT NULL DEFAULT 0, ").append("unjoined_nb_shard").append(" TEXT);").toString());
        }
    }
}
