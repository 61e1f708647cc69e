/*
 * Creates the search_history table and, for version 93 only, rebuilds it. A search_history_new
 * table is created, emptied, filled with the old query and updated values, then swapped in by
 * dropping the old table and renaming the new one. Other versions passed to upgrade change
 * nothing.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.TaggedLogger;

public class SearchHistoryTableUpgrade {
	protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SearchHistoryTableUpgrade.class);
	public static void upgrade(SQLiteDatabase db, int fromVersion) throws SQLException {
		switch (fromVersion) {
			case 93:
				// Rebuild the table as a _new copy, move the rows over and swap it in.
				createTable(db, TABLE_NAME + _NEW, fromVersion);
				// Clears any rows a leftover _new table may hold, since CREATE TABLE IF NOT EXISTS
				// would keep that table as it is.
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

		// LATEST (140) and 93 build the same schema, and any other version creates nothing. The
		// UNIQUE constraint on query and is_business uses ON CONFLICT REPLACE. An insert matching
		// an existing pair therefore deletes the older row instead of failing.
		switch (prevVersion) {
            case LATEST:
                final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
                builder.append(table).append(" (").append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                builder.append(query).append(" TEXT NOT NULL,");
                builder.append(is_business).append(" INTEGER DEFAULT 0,");
                builder.append(updated).append(" INTEGER,");
                builder.append("UNIQUE (").append(query).append(",").append(is_business).append(") ON CONFLICT REPLACE");
                builder.append(");");
                db.execSQL(builder.toString());
                break;
            case 93:
                final StringBuilder builderPre = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
                builderPre.append(table).append(" (").append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                builderPre.append(query).append(" TEXT NOT NULL,");
                builderPre.append(is_business).append(" INTEGER DEFAULT 0,");
                builderPre.append(updated).append(" INTEGER,");
                builderPre.append("UNIQUE (").append(query).append(",").append(is_business).append(") ON CONFLICT REPLACE");
                builderPre.append(");");
                db.execSQL(builderPre.toString());
                break;
		}
	}

	/**
	 * Only query and updated are copied, so every migrated row gets is_business 0 and a new _id.
	 * Because of the ON CONFLICT REPLACE rule, two old rows with the same query, say both cats,
	 * collapse into one. The row inserted later replaces the earlier one and keeps its own updated
	 * value.
	 */
	private static void migrateRows(SQLiteDatabase db, String table, int fromVersion) {
		switch (fromVersion) {
			case 93:
				final StringBuilder builder = new StringBuilder("INSERT INTO ");
				builder.append(table).append("(");
				builder.append(query).append(", ");
				builder.append(updated).append(") SELECT ");
				builder.append(query).append(", ");
				builder.append(updated).append(" FROM ");
				builder.append(TABLE_NAME);
				db.execSQL(builder.toString());
				break;
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + fromVersion);
		}
	}

	private static final String _ID;
	private static final String TABLE_NAME;
	private static final String _NEW;
	private static final String query;
	private static final String is_business;
	private static final String updated;
	private static final int LATEST = 140;

	static{
		TABLE_NAME = "search_history";
		_NEW = "_new";
		_ID = "_id";
		is_business = "is_business";
		query = "query";
		updated = "updated";
	}
}
