/*
 * Creates and migrates the SQLite table linked_notes, with one hard-coded column layout for each
 * supported schema version. A fresh database gets the version 140 layout through createTable(db),
 * followed by addTriggers and createIndices. An upgrade to a given version does the following in
 * order: it creates linked_notes_new with that version's columns, copies every old row into it
 * with defaults for the columns that version adds, drops linked_notes, renames the copy into its
 * place, and then reinstalls triggers and indexes. From version 118 on, triggers keep the derived
 * sort columns string_group and title_num_val in step with title. From 126 on, another trigger
 * clears was_moved once a row is no longer dirty.
 */
package com.evernote.provider.dbupgrade;

import text2.LogFormat;

import sqlhelper.SqlExecUtils;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.SessionUtils;

import logging.TaggedLogger;

import text2.AppUtils;
import text2.LayoutUtils;
import androidx.appcompat.view.menu.a_2;

/**
 * Has only static members, so all state lives in the database passed to each method.
 */
public final class LinkedNotesTableUpgrade {
    /**
     * Used only by the version 118 row migration, to log how long filling the new sort columns
     * took.
     */
    static final TaggedLogger LOGGER = TaggedLogger.forClass(LinkedNotesTableUpgrade.class);
    
    /**
     * Installs the triggers for the given schema version; versions below 118 get none. Each
     * trigger is dropped by name before it is created, so calling this again replaces the trigger
     * bodies instead of failing because the trigger already exists. The bodies name linked_notes
     * literally, so in upgrade this must run after linked_notes_new has been renamed.
     */
    public static void addTriggers(SQLiteDatabase db, int version) {
        String sql;
        // Only layouts from 126 on have the was_moved column, so this trigger is skipped for older
        // versions.
        if (version >= 126) {
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_was_moved");
            // After any update that leaves a row with dirty=0 and was_moved=1, the flag is reset
            // to 0 for that guid. The trigger's own UPDATE sets was_moved=0, so if that update
            // fired it again, its WHEN clause would be false and the chain stops. For example, a
            // write of dirty=0 to a row whose was_moved is 1 ends with was_moved 0.
            db.execSQL("CREATE TRIGGER linked_notes_update_was_moved AFTER UPDATE ON linked_notes WHEN NEW.dirty=0 AND NEW.was_moved=1 BEGIN UPDATE linked_notes SET was_moved=0 WHERE guid=NEW.guid; END;");
        }

        // Only layouts from 118 on have string_group and title_num_val, so the triggers in this
        // block are installed for them alone. The twelve format arguments fill four placeholders
        // per statement: the table to update, then the table, column and NEW column used for the
        // guid match.
        if (version >= 118) {
            // Shared trigger body of three statements, each limited to rows whose guid equals
            // NEW.guid. First, string_group takes group_char from string_grouping_lookup for the
            // title's first character. When no lookup row matches, the subquery yields NULL and
            // the second statement falls back to that character in upper case. The third statement
            // sets title_num_val to title * 1, which SQLite evaluates as the leading number in the
            // text, or 0 if there is none. So "7 habits" with no lookup row for "7" gets "7" and
            // 7, while "apple" gets "A" and 0.
            String stringGroupSql = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.%s = NEW.%s; " +
                                                  "UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.%s = NEW.%s AND string_group IS NULL; " +
                                                  "UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.%s = NEW.%s;", 
                                                  new Object[]{ "linked_notes", 
                                                   "linked_notes", "guid", "guid", 
                                                   "linked_notes", "linked_notes", "guid", "guid", 
                                                   "linked_notes", "linked_notes", "guid", "guid" } );
            // The drop lets a rerun replace an older body of this trigger, since the CREATE
            // TRIGGER below has no IF NOT EXISTS.
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            // Fires once per inserted row, after the insert, so the new row already exists for the
            // body's UPDATE statements to find by guid. Because those statements match on guid
            // alone, other rows with the same guid under a different linked_notebook_guid are
            // recomputed as well, using this row's title.
            sql = LogFormat.appendFourToString(new StringBuilder().append("CREATE TRIGGER ").append("linked_notes_insert_string_group").append(" AFTER INSERT ON "),
                                             "linked_notes", " FOR EACH ROW BEGIN ", stringGroupSql, " END;");
            db.execSQL(sql);
            // Dropped and recreated for the same reason as the insert trigger above.
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TRIGGER ").append("linked_notes_update_string_group");
            // Limited to updates whose SET list names title. The trigger's own writes to
            // string_group and title_num_val therefore do not fire it again, and edits to other
            // columns leave the derived values as they are.
            a_2.n(sb, " AFTER UPDATE OF ", "title", " ON ", "linked_notes");
            SqlExecUtils.appendThreeAndExec(sb, " FOR EACH ROW BEGIN ", stringGroupSql, " END;", db);
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
            // With neither BEFORE nor AFTER given, SQLite creates this as a BEFORE trigger on
            // updates that name dirty. When such an update sets dirty to 1 for a guid that has a
            // note_upload_state row, that row gets edited_during_upload=1. Updates that set dirty
            // to 0, or guids with no note_upload_state row, change nothing in that table.
            db.execSQL("CREATE TRIGGER linked_notes_update_upload_state UPDATE OF dirty ON linked_notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        } else if (version >= 118) {
            String stringGroupSql = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.%s = NEW.%s; " +
                                                  "UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.%s = NEW.%s AND string_group IS NULL; " +
                                                  "UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.%s = NEW.%s;", 
                                                  new Object[]{ "linked_notes", 
                                                   "linked_notes", "guid", "guid", 
                                                   "linked_notes", "linked_notes", "guid", "guid", 
                                                   "linked_notes", "linked_notes", "guid", "guid" } );
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            sql = LogFormat.appendFourToString(new StringBuilder().append("CREATE TRIGGER ").append("linked_notes_insert_string_group").append(" AFTER INSERT ON "),
                                             "linked_notes", " FOR EACH ROW BEGIN ", stringGroupSql, " END;");
            db.execSQL(sql);
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TRIGGER ").append("linked_notes_update_string_group");
            a_2.n(sb, " AFTER UPDATE OF ", "title", " ON ", "linked_notes");
            SqlExecUtils.appendThreeAndExec(sb, " FOR EACH ROW BEGIN ", stringGroupSql, " END;", db);
        }
    }

    /**
     * Replaces the index set for versions 118 and later and does nothing for older ones, whose
     * indexes createTable builds itself. SQLite index names are unique per database, so each DROP
     * INDEX IF EXISTS removes the index of that name whatever table it was on. The CREATE INDEX IF
     * NOT EXISTS that follows then builds a new index on linked_notes.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            // The city, state and country indexes that createTable builds for versions 86 to 104
            // are dropped here and not recreated.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_city");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_state");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_country");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            // Recreated straight after the drop, so it sits on the current linked_notes rather
            // than on whichever table held the name before.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title");
            // Composite index over is_active, then string_group under the Android LOCALIZED and
            // UNICODE collations, then title_num_val, then title. A query can use it for ordering
            // only if it names these columns and collations in the same order.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title ON linked_notes (is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title_nb_guid");
            // Same ordering as linked_notes_title but led by notebook_guid, so rows within one
            // notebook_guid can be read in title order. Here title_num_val also carries COLLATE
            // LOCALIZED.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title_nb_guid ON linked_notes (notebook_guid,is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            // content_class keeps a plain single-column index, as in every earlier layout.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_updated");
            // Replaces the single-column updated index built for version 104 with one led by
            // is_active and note_restrictions. The created index below follows the same pattern.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_updated ON linked_notes (is_active,note_restrictions,updated DESC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_created");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_created ON linked_notes (is_active,note_restrictions,created DESC);");
        }
    }
    
    /**
     * Fresh-install path that creates linked_notes directly, unlike upgrade. CREATE TABLE IF NOT
     * EXISTS leaves an existing table of that name, and its rows, as they are.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        // 140 has no branch of its own in createTable and falls into the version >= 134 branch,
        // which ends with highest_service_level.
        createTable(db, "linked_notes", 140);
        // Since 140 is at least 126, all four triggers are installed: was_moved, the insert and
        // update string-group triggers, and the upload-state trigger.
        addTriggers(db, 140);
        // Drops any city, state and country indexes and builds the six indexes of the current
        // layout on linked_notes.
        createIndices(db, 140);
    }
    
    // Copies all rows of linked_notes into the given table, filling columns new in this version with defaults
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        // Every branch issues INSERT INTO tableName SELECT with no column list, so SQLite places
        // values by position only. The SELECT must list the old columns in exactly the order
        // createTable gives that version, with each new column's literal placed where that column
        // sits; AS aliases are labels and do not steer placement. Each branch reads the previous
        // listed version's columns from linked_notes. An upgrade across several versions therefore
        // needs one upgrade call per listed version, in ascending order.
        StringBuilder sb;
        // Version 85 appends state_mask as the last column, filled with 0 for every copied row.
        if (version == 85) {
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", 0 AS ");
            // state_mask closes the select list, matching its place just before the primary key
            // clause in the 85 layout.
            SqlExecUtils.appendThreeAndExec(sb, "state_mask", " FROM ", "linked_notes", db);
        } else if (version == 86) {
            // Version 86 adds conflict_guid ahead of state_mask, so the old last column moves one
            // place to the right.
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            // The NULL for conflict_guid is placed before state_mask to mirror the 86 layout. Old
            // state_mask values are read by name, so they still land in the state_mask column.
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", NULL AS ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", " FROM ");
            androidx.appcompat.app.SqlUtils.exec(sb, "linked_notes", db);
        } else if (version == 88) {
            // Version 88 appends titleQuality after state_mask.
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", ",");
            // titleQuality is filled with -1, the same value as the column default in the 88
            // layout, so copied rows match rows inserted later without a titleQuality.
            androidx.appcompat.app.SqlUtils.exec(sb.append(-1).append(" AS ").append("titleQuality").append(" FROM "), "linked_notes", db);
        } else if (version == 97) {
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", ",");
            // Version 97 appends note_restrictions at 0 for every copied row, matching its NOT
            // NULL DEFAULT 0 declaration.
            a_2.n(sb, "titleQuality", ", 0 AS ", "note_restrictions", " FROM ");
            androidx.appcompat.app.SqlUtils.exec(sb, "linked_notes", db);
        } else if (version == 104) {
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", ",");
            // Version 104 appends last_viewed at 0, matching its NOT NULL DEFAULT 0 declaration.
            a_2.n(sb, "titleQuality", ",", "note_restrictions", ", 0 AS ");
            SqlExecUtils.appendThreeAndExec(sb, "last_viewed", " FROM ", "linked_notes", db);
        } else if (version == 118) {
            // Version 118 copies the rows with placeholder values for the two sort columns, then
            // computes them with three passes over the new table.
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", ",");
            a_2.n(sb, "titleQuality", ",", "note_restrictions", ",");
            // string_group starts NULL and title_num_val starts 0, which satisfies the NOT NULL on
            // title_num_val. Both are recomputed from title in the passes below.
            a_2.n(sb, "last_viewed", ", NULL AS ", "string_group", ", 0 AS ");
            db.execSQL(sb.append("title_num_val").append(" FROM ").append("linked_notes").toString());
            // Fill the new string_group and title_num_val columns from the titles
            long start = System.currentTimeMillis();
            // First pass: string_group on every row of tableName is set from
            // string_grouping_lookup by the title's first character. Titles whose first character
            // has no lookup row get NULL here.
            StringBuilder sb2 = androidx.appcompat.app.GeneralUtils.execAndStartNext(SessionUtils.builderOf("UPDATE ", tableName, " SET ", "string_group", "="),
                                                       " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )", 
                                                       db, "UPDATE ", tableName);
            a_2.n(sb2, " SET ", "string_group", "=UPPER(substr(", "title");
            // Second pass: only rows still NULL are touched, and they get the title's first
            // character in upper case. A title "zebra" with no lookup row for "z" ends with "Z".
            db.execSQL(sb2.append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
            StringBuilder sb3 = new StringBuilder();
            a_2.n(sb3, " UPDATE ", tableName, " SET ", "title_num_val");
            // Third pass: title_num_val becomes title * 1, the title's leading number or 0. For
            // example, "7 habits" gives 7, "3.5 stars" gives 3.5 and "plan" gives 0.
            SqlExecUtils.appendThreeAndExec(sb3, "=", "title", " * 1", db);
            // Milliseconds spent on the three fill passes only; the row copy above is not counted.
            long elapsedTime = System.currentTimeMillis() - start;
            // Logged with a null throwable; the message carries only the elapsed milliseconds.
            LOGGER.infoWithThrowable(LayoutUtils.newBuilder("Time to fill in string group column for linked notes table: ").append(elapsedTime).toString(), null);
        } else if (version == 126) {
            // Version 126 appends was_moved after title_num_val.
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", ",");
            a_2.n(sb, "titleQuality", ",", "note_restrictions", ",");
            a_2.n(sb, "last_viewed", ",", "string_group", ",");
            // was_moved starts at 0 for copied rows, so the version 126 trigger's WHEN clause is
            // false for them until something sets the flag.
            a_2.n(sb, "title_num_val", ", 0 AS ", "was_moved", " FROM ");
            androidx.appcompat.app.SqlUtils.exec(sb, "linked_notes", db);
        } else if (version == 134) {
            // Version 134 appends highest_service_level after was_moved.
            sb = SessionUtils.builderOf("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            a_2.n(sb, "notebook_guid", ", ", "title", ", ");
            a_2.n(sb, "content_length", ", ", "content_hash", ", ");
            a_2.n(sb, "created", ", ", "updated", ", ");
            a_2.n(sb, "deleted", ", ", "is_active", ", ");
            a_2.n(sb, "usn", ", ", "cached", ", ");
            a_2.n(sb, "dirty", ", ", "city", ", ");
            a_2.n(sb, "state", ", ", "country", ", ");
            a_2.n(sb, "subject_date", ", ", "latitude", ", ");
            a_2.n(sb, "longitude", ", ", "altitude", ", ");
            a_2.n(sb, "author", ", ", "source", ", ");
            a_2.n(sb, "source_url", ", ", "source_app", ", ");
            a_2.n(sb, "task_date", ", ", "task_complete_date", ", ");
            a_2.n(sb, "task_due_date", ", ", "place_name", ", ");
            a_2.n(sb, "content_class", ", ", "note_share_date", ", ");
            a_2.n(sb, "note_share_key", ", ", "linked_notebook_guid", ", ");
            a_2.n(sb, "creator_id", ", ", "last_editor_id", ", ");
            a_2.n(sb, "conflict_guid", ", ", "state_mask", ",");
            a_2.n(sb, "titleQuality", ",", "note_restrictions", ",");
            a_2.n(sb, "last_viewed", ",", "string_group", ",");
            // highest_service_level is copied as NULL, the same as its DEFAULT NULL declaration in
            // that layout.
            a_2.n(sb, "title_num_val", ",", "was_moved", ", NULL AS ");
            SqlExecUtils.appendThreeAndExec(sb, "highest_service_level", " FROM ", "linked_notes", db);
        } else {
            // Any version without its own branch ends here with a RuntimeException, including 140,
            // which createTable accepts. In upgrade that happens after linked_notes_new has been
            // created and emptied but before linked_notes is dropped, so the old table and its
            // rows remain.
            throw new RuntimeException(AppUtils.concatWithInt("Please write the upgrade routine for version:", version));
        }
    }
    
    /**
     * DROP TABLE removes the old table's triggers and indexes along with it, which is why
     * addTriggers and createIndices run last. The trigger bodies name linked_notes, so they can be
     * attached only once the rename is done. Below 118 both calls do nothing, and the indexes that
     * createTable built on linked_notes_new stay attached through the rename.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // A version that createTable rejects throws here, before anything is created.
        createTable(db, "linked_notes_new", version);
        // CREATE TABLE IF NOT EXISTS keeps a linked_notes_new left by an earlier run, rows and
        // all. Clearing it prevents those rows from clashing on the primary key during the copy.
        db.execSQL("DELETE FROM linked_notes_new;");
        // The copy reads from linked_notes while it still exists, so it must come before the drop.
        migrateRows(db, "linked_notes_new", version);
        // Because the drop comes only after the copy, a copy that throws leaves linked_notes in
        // place.
        db.execSQL("DROP TABLE linked_notes");
        // The rename keeps the rows and any indexes already built on linked_notes_new, under their
        // existing names.
        db.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");
        addTriggers(db, version);
        createIndices(db, version);
    }

    /**
     * Creates the table named by fromTable with the column layout of exactly the given version.
     * For versions 85 to 104 it also creates that layout's indexes. Each branch uses CREATE TABLE
     * IF NOT EXISTS, so an existing table of that name is left as it is. Every layout keys on guid
     * together with linked_notebook_guid, so one guid may appear once per linked notebook.
     */
    private static void createTable(SQLiteDatabase db, String fromTable, int version) throws SQLException {
        StringBuilder sb;
        // The version 85 layout ends with state_mask and indexes linked_notebook_guid and
        // content_class.
        if (version == 85) {
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            // Version 85 lists its key as (linked_notebook_guid, guid); the later layouts list
            // guid first.
            a_2.n(sb, "state_mask", " INTEGER DEFAULT 0, PRIMARY KEY (", "linked_notebook_guid", ",");
            db.execSQL(sb.append("guid").append("));").toString());
            // Index names are unique per database, so this drop removes an index of this name
            // still on the old linked_notes. Without it, CREATE INDEX IF NOT EXISTS would find the
            // name taken and build nothing on fromTable.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON " + fromTable + " (linked_notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " + fromTable + " (content_class);");
        } else if (version == 86) {
            // The version 86 layout adds the nullable conflict_guid and indexes city, state and
            // country as well.
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, PRIMARY KEY (");
            db.execSQL(LogFormat.appendFourToString(sb, "guid", ",", "linked_notebook_guid", "));"));
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb2, "linked_notes_linked_notebook_guid", " ON ", fromTable, " (");
            // The strings assembled in this branch form, for each of linked_notebook_guid,
            // content_class, city, state and country, a DROP INDEX IF EXISTS followed by a CREATE
            // INDEX IF NOT EXISTS on fromTable. The order is drop first, for the reason given in
            // the version 85 branch.
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb2, "linked_notebook_guid", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_content_class", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class");
            a_2.n(sb, " ON ", fromTable, " (", "content_class");
            db.execSQL(sb.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb3 = new StringBuilder();
            a_2.n(sb3, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", fromTable);
            db.execSQL(sb3.append(" (").append("city").append(");").toString());
            StringBuilder sb4 = androidx.appcompat.app.SqlUtils.execAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_state", db, "CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb4, "linked_notes_state", " ON ", fromTable, " (");
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb4, "state", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_country", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country");
            a_2.n(sb, " ON ", fromTable, " (", "country");
            androidx.appcompat.app.SqlUtils.exec(sb, ");", db);
        } else if (version == 88) {
            // The version 88 layout adds titleQuality and keeps the same five indexes as version
            // 86.
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            // titleQuality defaults to -1, the same value migrateRows writes into copied rows.
            AppUtils.appendFiveParts(sb, "titleQuality", " INTEGER DEFAULT ", -1, ",PRIMARY KEY (");
            db.execSQL(LogFormat.appendFourToString(sb, "guid", ",", "linked_notebook_guid", "));"));
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb5 = new StringBuilder();
            sb5.append("CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb5, "linked_notes_linked_notebook_guid", " ON ", fromTable, " (");
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb5, "linked_notebook_guid", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_content_class", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class");
            a_2.n(sb, " ON ", fromTable, " (", "content_class");
            db.execSQL(sb.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb6 = new StringBuilder();
            a_2.n(sb6, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", fromTable);
            db.execSQL(sb6.append(" (").append("city").append(");").toString());
            StringBuilder sb7 = androidx.appcompat.app.SqlUtils.execAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_state", db, "CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb7, "linked_notes_state", " ON ", fromTable, " (");
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb7, "state", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_country", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country");
            a_2.n(sb, " ON ", fromTable, " (", "country");
            androidx.appcompat.app.SqlUtils.exec(sb, ");", db);
        } else if (version == 97) {
            // The version 97 layout adds note_restrictions, NOT NULL with default 0, and keeps the
            // same five indexes.
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            AppUtils.appendFiveParts(sb, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            a_2.n(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (", "guid", ",");
            // The closing of the CREATE TABLE statement and the drop of the linked_notebook_guid
            // index are assembled in one chain, so the table exists before any index refers to it.
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb, "linked_notebook_guid", "));", db, "DROP INDEX IF EXISTS "), "linked_notes_linked_notebook_guid", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_linked_notebook_guid");
            a_2.n(sb, " ON ", fromTable, " (", "linked_notebook_guid");
            db.execSQL(sb.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
            StringBuilder sb8 = new StringBuilder();
            a_2.n(sb8, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class", " ON ", fromTable);
            db.execSQL(sb8.append(" (").append("content_class").append(");").toString());
            StringBuilder sb9 = androidx.appcompat.app.SqlUtils.execAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_city", db, "CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb9, "linked_notes_city", " ON ", fromTable, " (");
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb9, "city", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_state", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_state");
            a_2.n(sb, " ON ", fromTable, " (", "state");
            db.execSQL(sb.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
            StringBuilder sb10 = new StringBuilder();
            a_2.n(sb10, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country", " ON ", fromTable);
            SqlExecUtils.appendThreeAndExec(sb10, " (", "country", ");", db);
        } else if (version == 104) {
            // The version 104 layout adds last_viewed. On top of the five indexes it builds
            // single-column indexes on updated and created, which createIndices replaces with
            // composites from 118 on.
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            AppUtils.appendFiveParts(sb, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            a_2.n(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (");
            db.execSQL(LogFormat.appendFourToString(sb, "guid", ",", "linked_notebook_guid", "));"));
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder sb11 = new StringBuilder();
            sb11.append("CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb11, "linked_notes_linked_notebook_guid", " ON ", fromTable, " (");
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb11, "linked_notebook_guid", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_content_class", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class");
            a_2.n(sb, " ON ", fromTable, " (", "content_class");
            db.execSQL(sb.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder sb12 = new StringBuilder();
            a_2.n(sb12, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", fromTable);
            db.execSQL(sb12.append(" (").append("city").append(");").toString());
            StringBuilder sb13 = androidx.appcompat.app.SqlUtils.execAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_state", db, "CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb13, "linked_notes_state", " ON ", fromTable, " (");
            sb = androidx.appcompat.app.GeneralUtils.execAndStartNext(androidx.appcompat.app.SqlUtils.execAndStartNext(sb13, "state", ");", db, "DROP INDEX IF EXISTS "), "linked_notes_country", db, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country");
            a_2.n(sb, " ON ", fromTable, " (", "country");
            db.execSQL(sb.append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_updated").toString());
            StringBuilder sb14 = new StringBuilder();
            a_2.n(sb14, "CREATE INDEX IF NOT EXISTS ", "linked_notes_updated", " ON ", fromTable);
            db.execSQL(sb14.append(" (").append("updated").append(");").toString());
            StringBuilder sb15 = androidx.appcompat.app.SqlUtils.execAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_created", db, "CREATE INDEX IF NOT EXISTS ");
            a_2.n(sb15, "linked_notes_created", " ON ", fromTable, " (");
            SqlExecUtils.appendTwoAndExec(sb15, "created", ");", db);
        } else if (version == 118) {
            // The version 118 layout adds string_group and title_num_val and creates no indexes
            // here. createIndices builds them after the rename in upgrade and drops the city,
            // state and country indexes of earlier layouts.
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            AppUtils.appendFiveParts(sb, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            a_2.n(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            // title_num_val has no declared type, so SQLite gives it no type affinity and stores
            // whatever title * 1 yields, integer or real, as it is.
            a_2.n(sb, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, PRIMARY KEY (");
            db.execSQL(LogFormat.appendFourToString(sb, "guid", ",", "linked_notebook_guid", "));"));
        } else if (version == 126) {
            // The version 126 layout adds was_moved, NOT NULL with default 0, and likewise leaves
            // indexes to createIndices.
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            AppUtils.appendFiveParts(sb, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            a_2.n(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            a_2.n(sb, "was_moved", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (", "guid", ",");
            SqlExecUtils.appendTwoAndExec(sb, "linked_notebook_guid", "));", db);
        } else if (version >= 134) {
            sb = SessionUtils.builderOf("CREATE TABLE IF NOT EXISTS ", fromTable, " (", "guid", " VARCHAR(36),");
            a_2.n(sb, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            a_2.n(sb, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            a_2.n(sb, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            a_2.n(sb, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            a_2.n(sb, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            a_2.n(sb, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            a_2.n(sb, "state", " TEXT,", "country", " TEXT,");
            a_2.n(sb, "subject_date", " INTEGER,", "latitude", " REAL,");
            a_2.n(sb, "longitude", " REAL,", "altitude", " REAL,");
            a_2.n(sb, "author", " TEXT,", "source", " TEXT,");
            a_2.n(sb, "source_url", " TEXT,", "source_app", " TEXT,");
            a_2.n(sb, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            a_2.n(sb, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            a_2.n(sb, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            a_2.n(sb, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            a_2.n(sb, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            AppUtils.appendFiveParts(sb, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            a_2.n(sb, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            a_2.n(sb, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            a_2.n(sb, "was_moved", " INTEGER NOT NULL DEFAULT 0, ", "highest_service_level", " INTEGER DEFAULT NULL, PRIMARY KEY (");
            db.execSQL(LogFormat.appendFourToString(sb, "guid", ",", "linked_notebook_guid", "));"));
        } else {
            // Versions below 85 or between the listed ones, such as 90, throw here before any
            // table is created.
            throw new RuntimeException(AppUtils.concatWithInt("Please write the upgrade routine for version:", version));
        }
    }
}
