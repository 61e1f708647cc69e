/*
 * Builds the string_grouping_lookup table, which maps a single character to the character it is
 * grouped under. Creating the table, whether fresh at LATEST or when upgrading from 118, also
 * fills it. fillInTable walks fixed code point ranges and derives each character's group as its
 * uppercase form, or # for non-letters. It stores only the characters whose group differs from
 * themselves.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.ui.helper.NoteListAdapter;

import java.text.Normalizer;
import java.util.Locale;

import logging.TaggedLogger;

public class StringGroupingLookupTableUpgrade {

	static final TaggedLogger LOGGER = TaggedLogger.forClass(NoteListAdapter.class);

	public static void upgrade(SQLiteDatabase db, int fromVersion) throws SQLException {
		switch (fromVersion) {
			case 118: {
				createTable(db, TABLE_NAME  , fromVersion);
				break;
			}
		}
	}

	public static void createTable(SQLiteDatabase db) throws SQLException {
		createTable(db, TABLE_NAME, LATEST);
	}

	private static void createTable(SQLiteDatabase db, String table, int prevVersion) throws SQLException {
		switch (prevVersion) {
			case LATEST:
			case 118: {
				final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
				builder.append(table).append(" (");
				builder.append(start_char).append(" TEXT PRIMARY KEY,");
				builder.append(group_char).append(" TEXT");
				builder.append(");");
				db.execSQL(builder.toString());
				fillInTable(db, table);
				break;
			}
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + prevVersion);
		}
	}

	private static void migrateRows(SQLiteDatabase db, String table, int fromVersion) {
		switch (fromVersion) {
			case 118:
				// None
				break;
			default:
				throw new RuntimeException("Please write the upgrade routine for version:" + fromVersion);
		}
	}

	/**
	 * Clearing the table first keeps a second fill from colliding with the start_char primary key.
	 * The inserts run in one transaction that is marked successful only after the loop finishes,
	 * so an exception rolls back every insert. The delete happens before the transaction begins.
	 */
	private static void fillInTable(SQLiteDatabase db, String table) {
		db.delete(table, null, null);
		long ts = System.currentTimeMillis();

		int codePointRanges[][] = {
			{0x21, 0x7E}, //33-126 Basic Latin
			{0xA1, 0xFF}, //161-255 Latin-1 Supplement
			{0x100, 0x17F}, //256-383 Latin Extended-A
			{0x180, 0x24F}, //384-591 Latin Extended-B
			{0x2B0, 0x2FF}, //688-767 Spacing Modifier Letters
			{0x300, 0x36F}, //768-879 Combining Diacritical Marks
			{0x370, 0x3FF}, //880-1023 Greek and Coptic
			{0x400, 0x4FF}, //1024-1279 Cyrillic
			{0x500, 0x52F}, //1280-1327 Cyrillic Supplement
			{0x530, 0x58F}, //1328-1423 Armenian
			{0x590, 0x5FF}, //1424-1535 Hebrew
			{0x600, 0x6FF} //1536-1791 Arabic
		};
		int offset, rangeLen;
		int codePoint;
		String startChar, groupChar;

		try {
			db.beginTransaction();

			ContentValues cv = new ContentValues(2);
			Locale locale = Locale.getDefault();

			for (int i = 0; i < codePointRanges.length; i++) {
				offset = codePointRanges[i][0];
				rangeLen = codePointRanges[i][1];

				for (int j = offset; j <= rangeLen; j++) {
					codePoint = j;
					if (!Character.isDefined(codePoint)) // U+0378 as a code point is not assigned
						continue;
					startChar = Character.toString( (char) codePoint);
					// The group is the first char of the NFC form, upper-cased in the device's
					// default locale, so results can vary by locale. For example, 'a' gives A and
					// 'é' gives É.
					groupChar = Normalizer.normalize(startChar, Normalizer.Form.NFC).substring(0, 1).toUpperCase(locale);

					// Worked cases: 'A' maps to itself and is skipped, and 'a' is stored as A.
					// '1', '!' and the combining marks are not letters, so they are stored as #.
					if (Character.isLetter(groupChar.charAt(0))) {
						if (groupChar.equals(startChar)) // if A -> A, no need to be stored
							continue;
					}
					else {
						groupChar = "#";
					}
					cv.put(start_char, startChar);
					cv.put(group_char, groupChar);
					db.insert(table, null, cv);
				}
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}

		LOGGER.infoWithThrowable("Time to build string group table: " + (System.currentTimeMillis() - ts), null);
	}

	private static final String TABLE_NAME;

	/**
	 * First character right now
	 *
	 * TEXT PRIMARY KEY
	 */
	private static final String start_char;

	/**
	 * First character of the capitalized version
	 *
	 * TEXT
	 */
	private static final String group_char;

	private static final int LATEST = 140;

	static {
		TABLE_NAME = "string_grouping_lookup";
		start_char = "start_char";
		group_char = "group_char";
	}


}
