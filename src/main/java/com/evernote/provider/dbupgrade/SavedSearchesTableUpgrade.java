/*
 * Rebuilds the saved_searches table to a newer schema, and creates it fresh at the latest schema.
 * An upgrade creates a saved_searches_new table whose columns depend on the version being upgraded
 * from. It empties that table, copies the old rows into it, drops the old table and renames the
 * copy into its place. The column names are the string fields set in the static block. Only
 * versions 114 and 116 have a row copy, so any other version ends in an exception before the old
 * table is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedSearchesTableUpgrade {

	/**
	 * Runs for every fromVersion. The DELETE matters because CREATE TABLE IF NOT EXISTS keeps a
	 * leftover _new table with its rows, and copied rows would then clash on the guid primary key.
	 * The old table must be dropped before the rename, because renaming fails while a table with
	 * the target name exists.
	 */
	public static void upgrade(SQLiteDatabase db, int fromVersion) throws SQLException {
		createTable(db, TABLE_NAME + _NEW, fromVersion);
		db.execSQL("DELETE FROM " + TABLE_NAME + _NEW + ";");
		migrateRows(db, TABLE_NAME + _NEW, fromVersion);
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL("ALTER TABLE " + TABLE_NAME + _NEW + " RENAME TO " + TABLE_NAME);
	}

	public static void createTable(SQLiteDatabase db) throws SQLException {
		// LATEST is 140, so this takes the widest schema, the branch for 116 and above.
		createTable(db, TABLE_NAME, LATEST);
	}

	/**
	 * Copies only the columns named in the INSERT; every other column takes its DEFAULT 0 in the
	 * new table. For example, from 114 is_business is not read, so each copied row gets
	 * is_business 0. From 116 it is copied, and only the two newer flags default.
	 */
	private static void migrateRows(SQLiteDatabase db, String table, int fromVersion) {
		switch (fromVersion) {
			case 114: {
				final StringBuilder builder = new StringBuilder("INSERT INTO ");
				builder.append(table).append("(");
				builder.append(guid).append(", ");
				builder.append(name).append(", ");
				builder.append(query).append(", ");
				builder.append(format).append(", ");
				builder.append(usn).append(", ");
				builder.append(dirty).append(") SELECT ");
				builder.append(guid).append(", ");
				builder.append(name).append(", ");
				builder.append(query).append(", ");
				builder.append(format).append(", ");
				builder.append(usn).append(", ");
				builder.append(dirty).append(" FROM ");
				builder.append(TABLE_NAME);
				db.execSQL(builder.toString());
				break;
			}
			case 116: {
				final StringBuilder builder = new StringBuilder("INSERT INTO ");
				builder.append(table).append("(");
				builder.append(guid).append(", ");
				builder.append(name).append(", ");
				builder.append(query).append(", ");
				builder.append(format).append(", ");
				builder.append(usn).append(", ");
				builder.append(dirty).append(", ");
				builder.append(is_business).append(") SELECT ");
				builder.append(guid).append(", ");
				builder.append(name).append(", ");
				builder.append(query).append(", ");
				builder.append(format).append(", ");
				builder.append(usn).append(", ");
				builder.append(dirty).append(", ");
				builder.append(is_business).append(" FROM ");
				builder.append(TABLE_NAME);
				db.execSQL(builder.toString());
				break;
			}
			default:
				// Reached for any version other than 114 or 116. By then the _new table exists but
				// the old table has not been dropped, so saved_searches keeps its rows.
				throw new RuntimeException("Please write the upgrade routine for version:" + fromVersion);
		}
	}


	private static final String TABLE_NAME;
	private static final String _NEW;
	private static final String guid;
	private static final String name;
	private static final String query;
	private static final String format;

	private static final String is_business;
	private static final String dirty;
	private static final String is_include_account;
	private static final String is_personal_linked_notebooks;
	private static final String usn;
	private static final int LATEST = 140;

	static {
		TABLE_NAME = "saved_searches";
		_NEW = "_new";
		guid = "guid";
		name = "name";
		query = "query";
		format = "format";
		is_business = "is_business";
		dirty = "dirty";
		is_include_account = "is_include_account";
		is_personal_linked_notebooks = "is_personal_linked_notebooks";
		usn = "usn";
	}

	/**
	 * Chooses the schema by threshold, not by exact match. 116 or above adds is_business,
	 * is_personal_linked_notebooks and is_include_account; 114 and 115 add only is_business;
	 * anything lower gets the six base columns. Each added flag is NOT NULL DEFAULT 0, which is
	 * what lets the row copy leave it out.
	 */
	private static void createTable(SQLiteDatabase db, String table, int prevVersion) {
		if (prevVersion >= 116) {
			final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			builder.append(table).append(" (");
			builder.append(guid).append(" VARCHAR(36) PRIMARY KEY,");
			builder.append(name).append(" VARCHAR(100) NOT NULL,");
			builder.append(query).append(" TEXT NOT NULL,");
			builder.append(format).append(" INTEGER NOT NULL,");
			builder.append(usn).append(" INTEGER NOT NULL,");
			builder.append(dirty).append(" INTEGER NOT NULL,");
			builder.append(is_business).append(" INTEGER NOT NULL DEFAULT 0,");
			builder.append(is_personal_linked_notebooks).append(" INTEGER NOT NULL DEFAULT 0,");
			builder.append(is_include_account).append(" INTEGER NOT NULL DEFAULT 0");
			builder.append(");");
			db.execSQL(builder.toString());
		}
		else if (prevVersion >= 114) {
			final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			builder.append(table).append(" (");
			builder.append(guid).append(" VARCHAR(36) PRIMARY KEY,");
			builder.append(name).append(" VARCHAR(100) NOT NULL,");
			builder.append(query).append(" TEXT NOT NULL,");
			builder.append(format).append(" INTEGER NOT NULL,");
			builder.append(usn).append(" INTEGER NOT NULL,");
			builder.append(dirty).append(" INTEGER NOT NULL,");
			builder.append(is_business).append(" INTEGER NOT NULL DEFAULT 0");
			builder.append(");");
			db.execSQL(builder.toString());
		}
		else {
			final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			builder.append(table).append(" (");
			builder.append(guid).append(" VARCHAR(36) PRIMARY KEY,");
			builder.append(name).append(" VARCHAR(100) NOT NULL,");
			builder.append(query).append(" TEXT NOT NULL,");
			builder.append(format).append(" INTEGER NOT NULL,");
			builder.append(usn).append(" INTEGER NOT NULL,");
			builder.append(dirty).append(" INTEGER NOT NULL);");
			db.execSQL(builder.toString());
		}
	}

}
