package com.evernote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's content provider (ProviderContract.AUTHORITY): the tables of the ProviderContract
 * URIs in the current account's database.
 */
public class EvernoteProvider extends ContentProvider {

    /** The table behind each contract path. */
    private static final Map<String, String> TABLES = new HashMap<>();

    static {
        TABLES.put("notes", "notes");
        // Both linked notes paths read the one linked notes table.
        TABLES.put("linkednotes", "linked_notes");
        TABLES.put("alllinkednotes", "linked_notes");
        TABLES.put("notebooks", "notebooks");
        TABLES.put("linkednotebooks", "remote_notebooks");
        TABLES.put("syncstate", "usn_state");
        TABLES.put("tags", "tags_table");
        TABLES.put("linkedtags", "linked_tags_table");
        TABLES.put("linkednotetags", "linked_note_tag");
        TABLES.put("resources", "resources");
        TABLES.put("linkedresources", "linked_resources");
        TABLES.put("snippets", "snippets_table");
        TABLES.put("savedsearches", "saved_searches");
        TABLES.put("linkedsearchhistory", "linked_search_history");
        TABLES.put("shortcuts", "shortcuts");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    private static String table(Uri uri) {
        return TABLES.get(uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", ""));
    }

    private static SQLiteDatabase database() {
        try {
            return ServiceLocator.accountManager().getAccount().getDatabase().getWritableDatabase();
        } catch (IOException e) {
            // No database for the account: the resolver's caller gets the failure, as with a SQLiteException.
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        Cursor cursor = database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, @Nullable ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long rowId = database().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowId == -1L ? null : Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int delete(Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        int count = database().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        int count = database().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
