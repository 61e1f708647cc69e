/*
 * Rebuilds the remote notebooks table at a given schema version by copying its rows into a freshly
 * created table, or creates the table from scratch at the newest layout. upgrade picks the source
 * and target names, creates "<target>_new" with that version's columns, and copies the rows with a
 * per-version INSERT ... SELECT that fills the added columns. It then drops the source, renames
 * the copy and installs the triggers and indices. The private createTable and migrateRows each
 * pick a branch by exact version number and must agree on column order, because the INSERT names
 * no target columns. From version 118 on, triggers keep the grouping and numeric sort columns
 * derived from share_name and stack, and an index orders rows by them.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Static helpers only. Every statement runs through the SQLiteDatabase passed in, no transaction
 * is opened here, and a SQLException from execSQL reaches the caller unchanged.
 */
public final class RemoteNotebooksTableUpgrade {

    /**
     * Table name used by the public createTable and by upgrade for version 122 and later; the 122
     * step is the one that moves rows into it.
     */
    public static final String TABLE_NAME_VERSION_8_0 = "remote_notebooks";
    /**
     * Table name for versions below 122; those steps read from it and write back to it, and the
     * 122 step reads from it one last time.
     */
    public static final String TABLE_NAME_VERSION_PRE_8_0 = "linked_notebooks";

    /**
     * Builds the table at the newest layout by passing version 140 to all three steps. Because 140
     * is at least 118, the triggers and both indices are installed too. CREATE TABLE IF NOT EXISTS
     * leaves an existing remote_notebooks table as it is, while its triggers and indices are
     * dropped and recreated.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME_VERSION_8_0, 140);
        // Triggers are added after the table exists; their bodies write name_string_group and the
        // other sort columns, which only the 118 and later layouts have.
        addTriggers(database, 140, TABLE_NAME_VERSION_8_0);
        // Indices come last and are named after remote_notebooks, e.g.
        // remote_notebooks_share_name.
        createIndices(database, 140, TABLE_NAME_VERSION_8_0);
    }

    /**
     * Moves the table to the layout of exactly this version by copying instead of ALTER TABLE ADD
     * COLUMN. The source is read by column name, so it must already hold the previous step's
     * layout; for example, the 91 step reads note_count and nb_order, which only the 89 step adds.
     * Going from 86 to 123 therefore takes one call per listed version, in ascending order.
     */
    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        // Version 122 renames the table from linked_notebooks to remote_notebooks.
        String targetTable = TABLE_NAME_VERSION_PRE_8_0;
        String sourceTable = TABLE_NAME_VERSION_8_0;
        // Worked cases: 95 reads and writes linked_notebooks through linked_notebooks_new; 122
        // reads linked_notebooks and ends as remote_notebooks through remote_notebooks_new; 123
        // reads and writes remote_notebooks.
        if (version == 122) {
            // This is the only step where source and target names differ.
            sourceTable = TABLE_NAME_VERSION_PRE_8_0;
            targetTable = TABLE_NAME_VERSION_8_0;
        } else if (version < 122) {
            // Before 122 the target keeps its linked_notebooks default, so the table is rebuilt in
            // place under the same name.
            sourceTable = TABLE_NAME_VERSION_PRE_8_0;
        } else {
            // After 122 both names are remote_notebooks.
            targetTable = TABLE_NAME_VERSION_8_0;
        }
        // The copy gets a separate name so that migrateRows can still read the source while the
        // new layout is filled.
        String newTable = targetTable + "_new";
        // A version with no layout branch throws RuntimeException here, before any statement has
        // run, so the database is left untouched.
        createTable(database, newTable, version);
        // CREATE TABLE IF NOT EXISTS keeps any _new table left by an earlier interrupted run.
        // Emptying it first stops the copy from failing on a duplicate guid primary key.
        database.execSQL("DELETE FROM " + newTable + ";");
        // Rows are copied while the new table has no triggers, so the inserts fire nothing. The
        // 118 step therefore fills the derived columns with its own UPDATE statements.
        migrateRows(database, newTable, sourceTable, version);
        // The source must be dropped before the rename. For every version except 122, source and
        // target share a name, so the rename would otherwise collide with the existing table.
        // SQLite removes the source's triggers and indices along with it.
        database.execSQL("DROP TABLE " + sourceTable);
        // For versions 89 to 112, the notebook_guid index built in createTable keeps its
        // _new-based name after this rename and stays on the renamed table.
        database.execSQL("ALTER TABLE " + newTable + " RENAME TO " + targetTable);
        // Triggers are created only after the rename so that their names and bodies use the final
        // table name; below 118 this call does nothing.
        addTriggers(database, version, targetTable);
        // Creates the notebook_guid and share_name indices under the final name, once the rows are
        // in place; below 118 it does nothing.
        createIndices(database, version, targetTable);
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS with the full column list for one version. Each branch
     * repeats all earlier columns and appends that version's new ones, in the same order
     * migrateRows selects them.
     */
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        // The 86 layout ends with needs_catch_up and builds no index, unlike 89 through 112.
        if (version == 86) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0);");
        } else if (version == 89) {
            // The 89 layout appends note_count and nb_order.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0);");
            // The index is named after the table being created, so during upgrade it carries the
            // _new name, e.g. linked_notebooks_new_notebook_guid. It is dropped first so that a
            // leftover index of that name is rebuilt on this table.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 91) {
            // The 91 layout appends linked_update_count, which migrateRows fills from the old usn.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0);");
            // Same notebook_guid index step as in the 89 branch; every branch from 89 through 112
            // repeats it.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 92) {
            // The 92 layout appends contact as nullable TEXT with no default.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT);");
            // The index again takes the name of the table being created, not the final name.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 94) {
            // The 94 layout appends user_last_updated with default 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0);");
            // Dropping first replaces any same-named index, since CREATE INDEX IF NOT EXISTS alone
            // would keep the old one.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 95) {
            // The 95 layout appends published_to_business.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0);");
            // Same index step as in the earlier branches.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 110) {
            // The 110 layout appends the two per-field dirty flags, share_name_dirty and
            // stack_dirty.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0,"
                    + "share_name_dirty INTEGER DEFAULT 0,"
                    + "stack_dirty INTEGER DEFAULT 0);");
            // Same index step as in the earlier branches.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 112) {
            // The 112 layout appends downloaded.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0,"
                    + "share_name_dirty INTEGER DEFAULT 0,"
                    + "stack_dirty INTEGER DEFAULT 0,"
                    + "downloaded INTEGER DEFAULT 0);");
            // This is the last branch that builds its own index; from 118 on, createIndices does
            // it under the final table name.
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (notebook_guid);");
        } else if (version == 118) {
            // The 118 layout appends the two grouping columns and two numeric sort columns that
            // the triggers and the share_name index depend on. The extra space after a comma does
            // not change the column list.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0,"
                    + "share_name_dirty INTEGER DEFAULT 0,"
                    + "stack_dirty INTEGER DEFAULT 0,"
                    + "downloaded INTEGER DEFAULT 0,"
                    + "name_string_group TEXT,"
                    + "name_num_val INTEGER DEFAULT 0,"
                    + "stack_string_group TEXT, "
                    + "stack_num_val INTEGER DEFAULT 0);");
        } else if (version == 122) {
            // The 122 layout appends remote_source, declared NOT NULL with no default, so every
            // insert must supply it; migrateRows writes 0 for copied rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0,"
                    + "share_name_dirty INTEGER DEFAULT 0,"
                    + "stack_dirty INTEGER DEFAULT 0,"
                    + "downloaded INTEGER DEFAULT 0,"
                    + "name_string_group TEXT,"
                    + "name_num_val INTEGER DEFAULT 0,"
                    + "stack_string_group TEXT, "
                    + "stack_num_val INTEGER DEFAULT 0, "
                    + "remote_source INTEGER NOT NULL, "
                    + "notebook_usn INTEGER DEFAULT 0, "
                    + "service_created INTEGER DEFAULT 0, "
                    + "service_updated INTEGER DEFAULT 0);");
        } else if (version == 140) {
            // This has the same column list as the 123 branch, ending in
            // workspace_association_dirty, and is the layout the public createTable builds.
            // migrateRows has no branch for 140.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0,"
                    + "share_name_dirty INTEGER DEFAULT 0,"
                    + "stack_dirty INTEGER DEFAULT 0,"
                    + "downloaded INTEGER DEFAULT 0,"
                    + "name_string_group TEXT,"
                    + "name_num_val INTEGER DEFAULT 0,"
                    + "stack_string_group TEXT, "
                    + "stack_num_val INTEGER DEFAULT 0, "
                    + "remote_source INTEGER NOT NULL, "
                    + "notebook_usn INTEGER DEFAULT 0, "
                    + "service_created INTEGER DEFAULT 0, "
                    + "service_updated INTEGER DEFAULT 0, "
                    + "workspace_association_dirty INTEGER DEFAULT 0);");
        } else if (version == 123) {
            // The 123 layout appends workspace_association_dirty.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36) PRIMARY KEY,"
                    + "usn INTEGER NOT NULL,"
                    + "share_name TEXT,"
                    + "user_name TEXT,"
                    + "shard_id TEXT,"
                    + "share_key TEXT,"
                    + "uri TEXT,"
                    + "uploaded INTEGER NOT NULL,"
                    + "sync_mode INTEGER NOT NULL,"
                    + "notebook_guid VARCHAR(36),"
                    + "notestore_url TEXT,"
                    + "web_prefix_url TEXT,"
                    + "stack VARCHAR(100),"
                    + "dirty INTEGER,"
                    + "permissions INTEGER,"
                    + "business_id INTEGER,"
                    + "subscription_settings INTEGER DEFAULT 0,"
                    + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                    + "share_id INTEGER,"
                    + "user_id INTEGER DEFAULT 0,"
                    + "needs_catch_up INTEGER DEFAULT 0,"
                    + "note_count INTEGER DEFAULT 0,"
                    + "nb_order INTEGER DEFAULT 0,"
                    + "linked_update_count INTEGER DEFAULT 0,"
                    + "contact TEXT,"
                    + "user_last_updated INTEGER DEFAULT 0,"
                    + "published_to_business INTEGER DEFAULT 0,"
                    + "share_name_dirty INTEGER DEFAULT 0,"
                    + "stack_dirty INTEGER DEFAULT 0,"
                    + "downloaded INTEGER DEFAULT 0,"
                    + "name_string_group TEXT,"
                    + "name_num_val INTEGER DEFAULT 0,"
                    + "stack_string_group TEXT, "
                    + "stack_num_val INTEGER DEFAULT 0, "
                    + "remote_source INTEGER NOT NULL, "
                    + "notebook_usn INTEGER DEFAULT 0, "
                    + "service_created INTEGER DEFAULT 0, "
                    + "service_updated INTEGER DEFAULT 0, "
                    + "workspace_association_dirty INTEGER DEFAULT 0);");
        } else {
            // Any version not listed stops here, including numbers that fall between listed ones
            // such as 87.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    // Keeps the sort-grouping columns in sync with share_name and stack on insert and on share_name or stack updates.
    private static void addTriggers(SQLiteDatabase database, int version, String tableName) {
        // Below 118 the table has no grouping columns, so no triggers are installed.
        if (version >= 118) {
            // Every statement updates only the row whose guid equals NEW.guid. Each group column
            // takes group_char from string_grouping_lookup for the first character; when no lookup
            // row matches, the subquery yields NULL and the next statement falls back to that
            // character upper-cased, so "apple" becomes "A". Each numeric column uses SQLite's
            // text-to-number conversion of the leading digits, so "12 recipes" gives 12 and "Work"
            // gives 0. A NULL share_name or stack leaves both of its columns NULL.
            String triggerBody = " UPDATE " + tableName + " SET name_string_group=( SELECT group_char FROM string_grouping_lookup"
                    + " WHERE start_char=substr(NEW.share_name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid;"
                    + " UPDATE " + tableName + " SET name_string_group=UPPER(substr(NEW.share_name, 1, 1)) WHERE "
                    + tableName + ".guid = NEW.guid AND name_string_group IS NULL;"
                    + " UPDATE " + tableName + " SET name_num_val=NEW.share_name * 1 WHERE " + tableName + ".guid = NEW.guid;"
                    + " UPDATE " + tableName + " SET stack_num_val=NEW.stack * 1 WHERE " + tableName + ".guid = NEW.guid;"
                    + " UPDATE " + tableName + " SET stack_string_group=( SELECT group_char FROM string_grouping_lookup"
                    + " WHERE start_char=substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid;"
                    + " UPDATE " + tableName + " SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE "
                    + tableName + ".guid = NEW.guid AND stack_string_group IS NULL;";
            // AFTER INSERT ensures the row exists when the body's UPDATEs look it up by guid.
            // Dropping first lets a repeated call replace the trigger, since CREATE TRIGGER here
            // has no IF NOT EXISTS.
            String insertTrigger = tableName + "_insert_" + "name_string_group";
            database.execSQL("DROP TRIGGER IF EXISTS " + insertTrigger);
            database.execSQL("CREATE TRIGGER " + insertTrigger + " AFTER INSERT ON " + tableName
                    + " FOR EACH ROW BEGIN " + triggerBody + " END;");
            // The update trigger reuses the same body, so inserts and later renames compute the
            // derived columns the same way.
            String updateTrigger = tableName + "_update_" + "name_string_group";
            database.execSQL("DROP TRIGGER IF EXISTS " + updateTrigger);
            // This trigger fires when share_name or stack is written, and its body recomputes both
            // the name and the stack columns. The trigger's own UPDATEs never set share_name or
            // stack, so they do not fire it again.
            database.execSQL("CREATE TRIGGER " + updateTrigger + " AFTER UPDATE OF share_name, stack ON " + tableName
                    + " FOR EACH ROW BEGIN " + triggerBody + " END;");
        }
    }

    /**
     * Builds both indices from 118 on, named after the table passed in. Below 118 it does nothing,
     * leaving whatever index createTable made.
     */
    private static void createIndices(SQLiteDatabase database, int version, String tableName) {
        if (version >= 118) {
            String guidIndex = tableName + "_" + "notebook_guid";
            // Drop-then-create makes the current definition win even when an index of that name
            // already exists.
            database.execSQL("DROP INDEX IF EXISTS " + guidIndex);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (notebook_guid);");
            // The name index orders by letter group first, then leading number, then share_name
            // under Android's LOCALIZED collation, with UNICODE as a last tie-break. This matches
            // a name sort that groups by first character before comparing text.
            String nameIndex = tableName + "_" + "share_name";
            database.execSQL("DROP INDEX IF EXISTS " + nameIndex);
            database.execSQL("CREATE INDEX IF NOT EXISTS " + nameIndex + " ON " + tableName
                    + " (name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, share_name COLLATE LOCALIZED ASC,"
                    + " share_name COLLATE UNICODE ASC);");
        }
    }

    /**
     * Copies every source row into targetTable with one INSERT ... SELECT that names no target
     * columns. The SELECT must therefore yield exactly the columns of the same version's layout in
     * createTable, in that order, with each added column filled by a literal or a derived value. A
     * version without a branch throws RuntimeException.
     */
    private static void migrateRows(SQLiteDatabase database, String targetTable, String sourceTable, int version) {
        // Step 86: copied rows get needs_catch_up 0.
        if (version == 86) {
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "0 AS needs_catch_up FROM " + sourceTable);
        } else if (version == 89) {
            // Step 89: note_count is computed per copied row as the number of linked_notes rows
            // with the same notebook_guid and is_active 1, so three active and one inactive note
            // give 3. nb_order starts at 0, and linked_notes must exist for this statement to run.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, (SELECT COUNT(*) FROM linked_notes WHERE linked_notes.notebook_guid="
                    + sourceTable + ".notebook_guid AND linked_notes.is_active=1)  AS note_count,"
                    + "0 AS nb_order FROM " + sourceTable);
        } else if (version == 91) {
            // Step 91: the old usn moves into linked_update_count and usn restarts at 0, so a row
            // with usn 57 ends with usn 0 and linked_update_count 57.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, 0 AS usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, "
                    + "usn AS linked_update_count FROM " + sourceTable);
        } else if (version == 92) {
            // Step 92: contact starts as NULL for copied rows.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, "
                    + "NULL AS contact FROM " + sourceTable);
        } else if (version == 94) {
            // Step 94: user_last_updated starts at 0.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, "
                    + "0 AS user_last_updated FROM " + sourceTable);
        } else if (version == 95) {
            // Step 95: published_to_business starts at 0.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, "
                    + "0 AS published_to_business FROM " + sourceTable);
        } else if (version == 110) {
            // Step 110: both new dirty flags start at 0.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, "
                    + "published_to_business, "
                    + "0 AS share_name_dirty, 0 AS stack_dirty FROM " + sourceTable);
        } else if (version == 112) {
            // Step 112: downloaded starts at 0.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, "
                    + "published_to_business, share_name_dirty, stack_dirty, "
                    + "0 AS downloaded FROM " + sourceTable);
        } else if (version == 118) {
            // Step 118: the four new columns are inserted as placeholders and overwritten below,
            // because the new table has no triggers yet to fill them.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, "
                    + "published_to_business, share_name_dirty, stack_dirty, downloaded, "
                    + " NULL AS name_string_group,  0 AS name_num_val,  NULL AS stack_string_group,  0 AS stack_num_val"
                    + " FROM " + sourceTable);
            // Fill the new grouping and numeric sort columns for the migrated rows.
            database.execSQL("UPDATE " + targetTable + " SET name_string_group="
                    + " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(share_name, 1, 1) )");
            // This runs after the lookup update, so only rows whose first character has no lookup
            // entry take the upper-cased fallback. Reversing the two statements would let the
            // lookup reset those rows to NULL.
            database.execSQL("UPDATE " + targetTable
                    + " SET name_string_group=UPPER(substr(share_name, 1, 1)) WHERE name_string_group IS NULL ");
            // Unlike the trigger body, these statements have no WHERE and touch every row; the
            // numeric conversion is the same, so "7 goals" gives 7.
            database.execSQL(" UPDATE " + targetTable + " SET name_num_val=share_name * 1");
            // The lookup table string_grouping_lookup must exist at this point, because these
            // UPDATEs read it at once.
            database.execSQL("UPDATE " + targetTable
                    + " SET stack_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            // Same lookup-then-fallback order for stack; a NULL stack stays NULL in both stack
            // columns.
            database.execSQL("UPDATE " + targetTable
                    + " SET stack_string_group=UPPER(substr(stack, 1, 1)) WHERE stack_string_group IS NULL ");
            database.execSQL(" UPDATE " + targetTable + " SET stack_num_val=stack * 1");
        } else if (version == 122) {
            // Step 122: remote_source is NOT NULL, so it must be given a value. Copied rows get 0
            // for it and for notebook_usn, service_created and service_updated, and the four sort
            // columns are carried over from the 118 step.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, "
                    + "published_to_business, share_name_dirty, stack_dirty, downloaded, "
                    + "name_string_group, name_num_val, stack_string_group, stack_num_val, "
                    + " 0 AS remote_source,  0 AS notebook_usn,  0 AS service_created,  0 AS service_updated"
                    + " FROM " + sourceTable);
        } else {
            // 123 is handled after this check, so any other number that reaches this point, 140
            // included, ends here.
            if (version != 123) {
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
            // Step 123: workspace_association_dirty starts at 0, and every other column is copied
            // unchanged.
            database.execSQL("INSERT INTO " + targetTable + " SELECT "
                    + "guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, "
                    + "notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, "
                    + "subscription_settings, are_subscription_settings_dirty, share_id, user_id, "
                    + "needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, "
                    + "published_to_business, share_name_dirty, stack_dirty, downloaded, "
                    + "name_string_group, name_num_val, stack_string_group, stack_num_val, "
                    + "remote_source, notebook_usn, service_created, service_updated, "
                    + "0 AS workspace_association_dirty FROM " + sourceTable);
        }
    }
}
