/*
 * Creates and upgrades the shared_nb table, which pairs a notebook guid with a user reference, and
 * removes one account's rows from it. Version 86 creates the table in place with a user_id column.
 * Versions 90 and 103 rebuild it through a shared_nb_new copy filled from the old table, then drop
 * the old table and rename the copy. Version 90 swaps user_id for the user_info rowid, and 103
 * renames linked_notebook_guid to notebook_guid. Other versions passed to upgrade do nothing, but
 * createTable throws for a version it does not know.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;

import logging.TaggedLogger;

public class SharedNotebookTableUpgrade {
	protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SharedNotebookTableUpgrade.class);
	public static void upgrade(SQLiteDatabase db, int fromVersion) throws SQLException {
		switch (fromVersion) {
			case 86:
				// Creates shared_nb directly with IF NOT EXISTS, so an existing table is kept as
				// it is and no rows move.
				createTable(db, TABLE_NAME, fromVersion);
				break;
			case 90:
				// Rebuild the table as a _new copy, move the rows over and swap it in.
				createTable(db, TABLE_NAME + _NEW, fromVersion);
				db.execSQL("DELETE FROM " + TABLE_NAME + _NEW + ";");
				migrateRows(db, TABLE_NAME + _NEW, fromVersion);

				db.execSQL("DROP TABLE " + TABLE_NAME);
				db.execSQL("ALTER TABLE " + TABLE_NAME + _NEW + " RENAME TO " + TABLE_NAME);
				break;
			case 103:
				// Same rebuild as for version 90, with the 103 schema and copy. The DELETE matters
				// because CREATE TABLE IF NOT EXISTS would keep a leftover shared_nb_new along
				// with its rows.
				createTable(db, TABLE_NAME + _NEW, fromVersion);
				db.execSQL("DELETE FROM " + TABLE_NAME + _NEW + ";");
				migrateRows(db, TABLE_NAME + _NEW, fromVersion);

				db.execSQL("DROP TABLE " + TABLE_NAME);
				db.execSQL("ALTER TABLE " + TABLE_NAME + _NEW + " RENAME TO " + TABLE_NAME);
				break;
		}
	}

	/**
	 * The step for version 101: removes the shared_nb rows and the user_info row of accountInfo,
	 * the account whose database db is.
	 */
	public static void removeAccountRows(SQLiteDatabase db, AbstractAccount accountInfo) throws SQLException {
		LOGGER.debugWithThrowable("accountInfo not null, removing rows from SharedNotebookTable with current user's rowId", null);
		// A row id of -1 is taken to mean the user has no row, and in that case nothing is deleted
		// from either table.
		long userRowId = accountInfo.getSyncStateCache().getRowId(db, accountInfo.getUserId());
		if(userRowId != -1L) {
			// Both deletes bind their value as a ? argument. shared_nb rows are matched on the
			// user's row id, and the user_info row is matched on the user id itself.
			db.delete(TABLE_NAME, "user_row_id = ?", new String[] { String.valueOf(userRowId) });
			db.delete("user_info", "user_id = ?", new String[] { String.valueOf(accountInfo.getUserId()) });
		}
	}

	public static void createTable(SQLiteDatabase db) throws SQLException {
		createTable(db, TABLE_NAME, LATEST);
	}

	private static void createTable(SQLiteDatabase db, String table, int prevVersion) throws SQLException {
		switch (prevVersion) {
            case LATEST:
				final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
				builder.append(table).append(" (");
				builder.append(notebook_guid).append(" VARCHAR(36),");
				builder.append(user_row_id).append(" TEXT,");
				builder.append("PRIMARY KEY (").append(notebook_guid).append(",").append(user_row_id).append("));");
				db.execSQL(builder.toString());
				builder.delete(0, builder.length());
				builder.append("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid");
				builder.append(" ON ").append(table).append(" (").append(notebook_guid).append(");");
				db.execSQL(builder.toString());
				break;
            case 86:
                String createTableString = "CREATE TABLE IF NOT EXISTS "
                        + table
                        + " (linked_notebook_guid VARCHAR(36),user_id TEXT,"
                        + "PRIMARY KEY (linked_notebook_guid,user_id));";
                db.execSQL(createTableString);
                String createIndexString = "CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON "
                        + table + " (linked_notebook_guid);";
                db.execSQL(createIndexString);
                break;
            case 90:
                // Assigns the variables declared under case 86, which share the switch block's
                // scope; the only change from 86 is the user_row_id column.
                createTableString = "CREATE TABLE IF NOT EXISTS "
                        + table
                        + " (linked_notebook_guid VARCHAR(36),user_row_id TEXT,"
                        + "PRIMARY KEY (linked_notebook_guid,user_row_id));";
                db.execSQL(createTableString);
                createIndexString = "CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON "
                        + table + " (linked_notebook_guid);";
                db.execSQL(createIndexString);
                break;
            case 103:
				final StringBuilder builder103 = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
				builder103.append(table).append(" (");
				builder103.append(notebook_guid).append(" VARCHAR(36),");
				builder103.append(user_row_id).append(" TEXT,");
				builder103.append("PRIMARY KEY (").append(notebook_guid).append(",").append(user_row_id).append("));");
				db.execSQL(builder103.toString());
				builder103.delete(0, builder103.length());
				builder103.append("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid");
				builder103.append(" ON ").append(table).append(" (").append(notebook_guid).append(");");
				db.execSQL(builder103.toString());
                break;
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + prevVersion);
		}
	}

	private static void migrateRows(SQLiteDatabase db, String table, int fromVersion) {
		switch (fromVersion) {
			// The INNER JOIN replaces each user_id with the rowid of the matching user_info row,
			// and a shared_nb row whose user_id has no user_info row is not copied. For example, a
			// row with user_id 55 whose user_info row has rowid 3 arrives as the guid paired with
			// 3.
			case 90:
				db.execSQL("INSERT INTO " + table + " SELECT snb.linked_notebook_guid, ui.rowid " +
						"FROM shared_nb snb " +
						"INNER JOIN user_info ui ON snb.user_id=ui.user_id"
				);
				break;
			case 103:
				// SELECT * copies by column position, so the old linked_notebook_guid lands in
				// notebook_guid and user_row_id lands in user_row_id. This depends on the old
				// table having exactly these two columns in this order.
				db.execSQL("INSERT INTO " + table + " SELECT  * " +
						"FROM shared_nb"
				);
				break;
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + fromVersion);
		}
	}

	private static final String TABLE_NAME;
	private static final String _NEW;
	private static final String notebook_guid;
	private static final String user_row_id;
	private static final int LATEST = 140;

	static{
		TABLE_NAME = "shared_nb";
		_NEW = "_new";
		notebook_guid = "notebook_guid";
		user_row_id = "user_row_id";
	}
}
