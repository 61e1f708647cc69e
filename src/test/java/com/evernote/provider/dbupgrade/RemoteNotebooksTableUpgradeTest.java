/*
 * Checks the schema steps that move shared notebook rows from linked_notebooks into
 * remote_notebooks, and the triggers that derive sort groups from names and stacks. Each test
 * works on a fresh in-memory database and builds just the tables the steps touch. The
 * string_grouping_lookup table is created each time because the grouping reads it.
 */
package com.evernote.provider.dbupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotebooksTableUpgradeTest {

    /**
     * A null path gives an in-memory database. JUnit makes a new instance for each test, so every
     * test starts with an empty one.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @After
    public void close() {
        db.close();
    }

    @Test
    public void upgradeStepsCarryRowsFromLinkedToRemoteNotebooks() {
        db.execSQL("CREATE TABLE string_grouping_lookup (start_char TEXT, group_char TEXT)");
        db.execSQL("CREATE TABLE linked_notes (notebook_guid TEXT, is_active INTEGER)");
        // Only the two active 'nb' rows should count. The inactive 'nb' row and the 'other' row
        // are the cases that must be left out of note_count.
        db.execSQL("INSERT INTO linked_notes VALUES ('nb', 1), ('nb', 1), ('nb', 0), ('other', 1)");
        db.execSQL("CREATE TABLE linked_notebooks (guid, usn, share_name, user_name, shard_id, share_key, uri,"
                + " uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions,"
                + " business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id)");
        db.execSQL("INSERT INTO linked_notebooks (guid, usn, share_name, uploaded, sync_mode, notebook_guid, stack)"
                + " VALUES ('g1', 5, '10 Trips', 1, 0, 'nb', 'work')");

        // The versions are applied in ascending order, one step at a time, as an upgrade of an
        // older install would run them.
        for (int version : new int[]{86, 89, 91, 92, 94, 95, 110, 112, 118, 122, 123}) {
            RemoteNotebooksTableUpgrade.upgrade(db, version);
        }

        // After the steps, the old linked_notebooks table must no longer exist.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name='linked_notebooks'"));
        Cursor c = db.rawQuery("SELECT note_count, usn, linked_update_count, name_string_group, name_num_val,"
                + " stack_string_group, remote_source FROM remote_notebooks WHERE guid='g1'", null);
        c.moveToFirst();
        // The expected note_count is 2, from the two active 'nb' rows.
        assertEquals(2, c.getInt(0));
        assertEquals(0, c.getInt(1));
        // The old usn of 5 is expected in linked_update_count, while usn itself is reset to 0.
        assertEquals(5, c.getInt(2));
        assertEquals("1", c.getString(3));
        // The share name '10 Trips' gives a group of "1" and a number value of 10. The stack
        // 'work' gives the group "W" below.
        assertEquals(10, c.getInt(4));
        assertEquals("W", c.getString(5));
        assertEquals(0, c.getInt(6));
        c.close();
    }

    @Test
    public void movingANotebookToAnotherStackRegroupsIt() {
        RemoteNotebooksTableUpgrade.createTable(db);
        db.execSQL("CREATE TABLE string_grouping_lookup (start_char TEXT, group_char TEXT)");
        db.execSQL("INSERT INTO remote_notebooks (guid, usn, share_name, uploaded, sync_mode, remote_source, stack)"
                + " VALUES ('g', 0, 'ideas', 0, 0, 0, 'home')");
        // Changing the stack should fire the regrouping. The stack '12 work' is expected to yield
        // group "1" and number 12.
        db.execSQL("UPDATE remote_notebooks SET stack='12 work' WHERE guid='g'");

        assertEquals("1|12", DatabaseUtils.stringForQuery(db,
                "SELECT stack_string_group || '|' || stack_num_val FROM remote_notebooks", null));
    }

    @Test
    public void newInstallTriggersGroupNamesAndUnknownStepsFail() {
        RemoteNotebooksTableUpgrade.createTable(db);
        db.execSQL("CREATE TABLE string_grouping_lookup (start_char TEXT, group_char TEXT)");
        db.execSQL("INSERT INTO string_grouping_lookup VALUES ('e', 'E')");
        db.execSQL("INSERT INTO remote_notebooks (guid, usn, share_name, uploaded, sync_mode, remote_source, stack)"
                + " VALUES ('g', 0, 'ideas', 0, 0, 0, '7 home')");
        // Renaming to 'easy' should pick the group "E" from the lookup row. A name with no leading
        // number should give name_num_val 0, and the stack '7 home' should give the group "7".
        db.execSQL("UPDATE remote_notebooks SET share_name='easy' WHERE guid='g'");

        assertEquals("E|0|7", DatabaseUtils.stringForQuery(db,
                "SELECT name_string_group || '|' || name_num_val || '|' || stack_string_group FROM remote_notebooks", null));

        try {
            // An unknown version must throw, and the single row must still be there afterwards.
            // Reaching the next line means no exception was thrown, which fails the test.
            RemoteNotebooksTableUpgrade.upgrade(db, 141);
            assertFalse("unknown version upgraded", true);
        } catch (RuntimeException expected) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "remote_notebooks"));
        }
    }
}
