/*
 * Creates the shared_notes table and rebuilds it on upgrade. upgrade creates shared_notes_new for
 * the given version, empties it and runs a row copy that copies nothing. It then drops the old
 * table and renames the new one, so an upgrade leaves the table empty. Only LATEST (140) and 97
 * have a schema; any other version throws before the old table is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade {//DB shared_notes
	public static void upgrade(SQLiteDatabase db, int fromVersion) throws SQLException {
		createTable(db, TABLE_NAME + _NEW, fromVersion);
		db.execSQL("DELETE FROM " + TABLE_NAME + _NEW + ";");
		migrateRows(db, TABLE_NAME + _NEW, fromVersion);
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL("ALTER TABLE " + TABLE_NAME + _NEW + " RENAME TO " + TABLE_NAME);
	}

	public static void createTable(SQLiteDatabase db) throws SQLException {
		createTable(db, TABLE_NAME, LATEST);
	}

	/**
	 * Creates shared_notes itself, with no rebuild, at the schema for fromVersion; it throws for
	 * any version but 97 or 140.
	 */
	public static void createTable(SQLiteDatabase db, int fromVersion) throws SQLException {
		createTable(db, TABLE_NAME, fromVersion);
	}

	// No rows are copied over.
	private static void migrateRows(SQLiteDatabase db, String table, int fromVersion) {
	}

	private static final String TABLE_NAME;
	private static final String _NEW;

	/**
	VARCHAR(36)
	*/
	private static final String note_guid;

	/**
	INTEGER NOT NULL
	*/
	private static final String user_id;

	/**
	INTEGER NOT NULL
	*/
	private static final String recipient_identity;

	/**
	INTEGER NOT NULL
	*/
	private static final String privilege;

	private static final int LATEST = 140;

	static{
		TABLE_NAME = "shared_notes";
		_NEW = "_new";
		note_guid = "note_guid";
		user_id = "user_id";
		recipient_identity = "recipient_identity";
		privilege = "privilege";
	}

	private static void createTable(SQLiteDatabase db, String table, int fromVersion) throws SQLException {
		switch (fromVersion) {
			case LATEST:
			case 97:
				final StringBuilder createBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
				createBuilder.append(table).append(" (");
				createBuilder.append(note_guid).append("  VARCHAR(36) NOT NULL,");
				createBuilder.append(user_id).append(" INTEGER NOT NULL,");
				createBuilder.append(recipient_identity).append(" INTEGER NOT NULL,");
				createBuilder.append(privilege).append(" INTEGER NOT NULL,");
				// Rows are keyed by note and recipient together, so one note holds one row per
				// recipient_identity.
				createBuilder.append("PRIMARY KEY (").append(note_guid).append(",").append(recipient_identity).append("));");
				db.execSQL(createBuilder.toString());
				// The index name always uses shared_notes rather than the table argument, and
				// SQLite index names are unique across the database. Dropping it first means that,
				// while shared_notes_new is built, the old table's index does not stop one being
				// created on the new table. The new index then follows its table through the
				// rename.
				db.execSQL("DROP INDEX IF EXISTS " + TABLE_NAME + "_recipient_identity");
				final StringBuilder createIndexBuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
				createIndexBuilder.append(TABLE_NAME).append("_").append(recipient_identity);
				createIndexBuilder.append(" ON ").append(table).append(" (").append(recipient_identity).append(");");
				db.execSQL(createIndexBuilder.toString());
				break;
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + fromVersion);
		}

	}
}
