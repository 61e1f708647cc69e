/*
 * Creates the search_definitions table and, for version 93 only, upgrades it by rebuilding it. A
 * search_definitions_new table is created, emptied and filled from the old table, then swapped in
 * by dropping the old table and renaming the new one. Any other fromVersion passed to upgrade
 * leaves the table untouched.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.TaggedLogger;

public class SearchDefinitionsTableUpgrade{
	protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SearchDefinitionsTableUpgrade.class);
	public static void upgrade(SQLiteDatabase db, int fromVersion) throws SQLException {
		switch (fromVersion) {
			case 93:
				// Rebuild the table as a _new copy, move the rows over and swap it in.
				createTable(db, TABLE_NAME + _NEW, fromVersion);
				db.execSQL("DELETE FROM " + TABLE_NAME + _NEW + ";");
				migrateRows(db, TABLE_NAME + _NEW, fromVersion);
				db.execSQL("DROP TABLE " + TABLE_NAME);
				db.execSQL("ALTER TABLE " + TABLE_NAME + _NEW + " RENAME TO " + TABLE_NAME);
				break;
		}
	}

	public static void createTable(SQLiteDatabase db) throws SQLException {
		createTable(db, TABLE_NAME, LATEST);
	}

	private static void createTable(SQLiteDatabase db, String table, int prevVersion) {

		// Only LATEST (140) and 93 create anything, and both branches build the same schema; any
		// other version falls through the switch without creating a table. The two builders need
		// distinct names because all cases share the switch block's scope. This uses plain CREATE
		// TABLE, so it throws if the named table already exists.
		switch (prevVersion) {
            case LATEST:
						final StringBuilder builder = new StringBuilder("CREATE TABLE ");
						builder.append(table).append(" (").append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
						builder.append(grammar).append(" TEXT NOT NULL,");
						builder.append(words).append(" TEXT,");
						builder.append(type).append(" INTEGER NOT NULL DEFAULT 0,");
						builder.append(linked_notebook_guid).append(" VARCHAR(36),");
						builder.append(usn).append(" INTEGER NOT NULL,");
						builder.append(is_business).append(" INTEGER NOT NULL DEFAULT 0");
						builder.append(");");
                        db.execSQL(builder.toString());
                        break;
            case 93:
						final StringBuilder builderPre = new StringBuilder("CREATE TABLE ");
						builderPre.append(table).append(" (").append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
						builderPre.append(grammar).append(" TEXT NOT NULL,");
						builderPre.append(words).append(" TEXT,");
						builderPre.append(type).append(" INTEGER NOT NULL DEFAULT 0,");
						builderPre.append(linked_notebook_guid).append(" VARCHAR(36),");
						builderPre.append(usn).append(" INTEGER NOT NULL,");
						builderPre.append(is_business).append(" INTEGER NOT NULL DEFAULT 0");
						builderPre.append(");");
                        db.execSQL(builderPre.toString());
                        break;
		}
	}

	/**
	 * The _id column is not copied, so each migrated row gets a fresh AUTOINCREMENT id from the
	 * new table rather than keeping its old one. is_business is not copied either, so every row
	 * takes its DEFAULT 0.
	 */
	private static void migrateRows(SQLiteDatabase db, String table, int fromVersion) {
		switch (fromVersion) {
			case 93:
				final StringBuilder builder = new StringBuilder("INSERT INTO ");
				builder.append(table).append("(");
				builder.append(grammar).append(", ");
				builder.append(words).append(", ");
				builder.append(type).append(", ");
				builder.append(linked_notebook_guid).append(", ");
				builder.append(usn).append(") SELECT ");
				builder.append(grammar).append(", ");
				builder.append(words).append(", ");
				builder.append(type).append(", ");
				builder.append(linked_notebook_guid).append(", ");
				builder.append(usn).append(" FROM ");
				builder.append(TABLE_NAME);
				db.execSQL(builder.toString());
				break;
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + fromVersion);
		}
	}

	private static final String TABLE_NAME;
	private static final String _NEW;
	private static final String _ID;
	private static final String grammar;
	private static final String words;
	private static final String type;
	private static final String linked_notebook_guid;
	private static final String usn;
	private static final String is_business;
	/**
	 * Both createTable cases match on this constant, so it must stay a compile-time constant for
	 * its case label to compile.
	 */
	private static final int LATEST = 140;

	static{
		TABLE_NAME = "search_definitions";
		_NEW = "_new";
		_ID = "_id";
		grammar = "grammar";
		words = "words";
		type = "type";
        linked_notebook_guid = "linked_notebook_guid";
        usn = "usn";
		is_business = "is_business";
	}
}
