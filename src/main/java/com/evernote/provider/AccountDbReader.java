package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

/** Reads single values from one account's database. */
public class AccountDbReader {

    protected final AbstractAccount account;

    protected AccountDbReader(AbstractAccount account) {
        this.account = account;
    }

    /** The account's database; an account whose database can no longer be opened throws. */
    protected SQLiteDatabase db() {
        try {
            return account.getDatabase().getReadableDatabase();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row, or null when there is none. */
    protected String queryString(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row, or 0 when there is none. */
    protected long queryLong(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * The highest service level the note was edited under (its highest_service_level column), of
     * a linked note when linked; null when it is unset or the note is not stored.
     */
    public Integer getServiceLevel(String guid, boolean linked) {
        Cursor cursor = db().rawQuery("SELECT highest_service_level FROM " + (linked ? "linked_notes" : "notes")
                + " WHERE guid=?", new String[]{guid});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
        }
    }
}
