/*
 * Routes content resolver calls to tables of the current account's database, choosing the table
 * from the URI path through a fixed map. A query whose path maps to no table goes to the search
 * routes, which build suggestion cursors from the account's search helper; insert, delete and
 * update on such a path do nothing. Each write notifies the URI's observers after it runs. Update
 * checks the shortcuts reorder URI before any table lookup. The database is fetched again on every
 * call, so a change of current account applies to the next call.
 */
package com.evernote.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's content provider (ProviderContract.AUTHORITY): the tables of the ProviderContract
 * URIs in the current account's database, and the shortcuts' reorder.
 */
public class EvernoteProvider extends ContentProvider {

    /** The table behind each contract path. */
    private static final Map<String, String> TABLES = new HashMap<>();

    static {
        // Keys are the whole path without its leading slash, so "/notes" maps to notes while
        // "/notes/abc" matches no key.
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
        // A note's application data (key -> value), as ContentContract.GuidMappings names it.
        TABLES.put("guidmappings", "note_attribs_map_data");
        // The messaging identities; business identities are rows of the same table.
        TABLES.put("identities", "identities");
        // Both keys lead to one table, but each write notifies only the URI it came through.
        TABLES.put("businessidentities", "identities");
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each call gets the database when it runs.
        return true;
    }

    @Nullable
    private static String table(Uri uri) {
        // A null path becomes "", which no key matches, so the result is null.
        return TABLES.get(uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", ""));
    }

    /**
     * The search screen's suggestions (SearchListFragment.buildSearchCursor) from the account's
     * SearchHelper: after the route come the typed text, the notebook guid and the search grammar
     * ("XYZ" standing for none); the tag scope (searchresults/notebook) puts the tag's name before
     * the text. Null for a path that is no search.
     */
    @Nullable
    private static Cursor search(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Routes under "searchresults" or "businesssearchresults" take two segments, all others
        // one.
        int first = !path.isEmpty() && path.get(0).endsWith("searchresults") ? 2 : 1;
        // With fewer segments than the route needs (an empty path, say) the route is "" and the
        // default case returns null.
        String route = path.size() < first ? "" : TextUtils.join("/", path.subList(0, first));
        String[] a = new String[3];
        // Example: "/searchresults/all/foo/nb1" gives route "searchresults/all" and a = [foo, nb1,
        // null]; segments past the third argument are ignored, and missing ones stay null.
        for (int i = first; i < path.size() && i - first < a.length; i++) {
            a[i - first] = "XYZ".equals(path.get(i)) ? null : path.get(i);
        }
        // The helper is built before the route is checked, so even a path that is no search looks
        // up the current account.
        SearchHelper helper = SearchHelper.forAccount(ServiceLocator.accountManager().getAccount());
        switch (route) {
            case "searchhistory":
                return helper.queryRecentSearches(database(), false);
            case "searchresults/all":
                return helper.querySearchSuggestions(a[0], a[1], null, false, database());
            case "businesssearchresults/all":
                return helper.querySearchSuggestionsBusiness(a[0], a[1], null, database());
            case "searchresults/notebook":
                return helper.queryContextSearchTag(a[0], a[1], database());
            case "businesssearchresults/notebook":
                return helper.queryContextSearchBusinessTag(a[0], a[1], database());
            case "notebooksearch":
                return helper.querySearchSuggestions(a[0], a[1], a[2], false, database());
            case "linkednotebooksearch":
                return helper.querySearchSuggestionsLinked(a[0], a[1], database());
            case "sharednotebooksearch":
                return helper.querySearchSuggestionsBusiness(a[0], a[1], a[2], database());
            default:
                return null;
        }
    }

    private static SQLiteDatabase database() {
        try {
            // Reads also use the writable database.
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
            return search(uri);
        }
        Cursor cursor = database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the URI that insert, delete and update below notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, @Nullable ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        // SQLiteDatabase.insert returns -1 on failure, and observers are still notified in that
        // case.
        long rowId = database().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: a row id of 42 on .../notes gives .../notes/42.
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
        // This check comes before the table lookup because the reorder URI has no entry in the
        // map.
        if (ProviderContract.Shortcuts.REORDER_URI.equals(uri)) {
            // The selected shortcuts move one place down, behind a shortcut just added first.
            SQLiteStatement reorder = database().compileStatement("UPDATE shortcuts SET shortcut_order=shortcut_order+1"
                    + (selection == null ? "" : " WHERE " + selection));
            int count;
            try {
                if (selectionArgs != null) {
                    // The arguments bind in order from index 1; without them the statement runs
                    // unbound.
                    reorder.bindAllArgsAsStrings(selectionArgs);
                }
                count = reorder.executeUpdateDelete();
            } finally {
                // The statement is closed even when the update throws.
                reorder.close();
            }
            // Observers of the shortcuts list are notified, not the reorder URI that was passed
            // in.
            getContext().getContentResolver().notifyChange(ProviderContract.Shortcuts.CONTENT_URI, null);
            return count;
        }
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        // A null or unmapped path never gets here, because the lookup above returns 0 for it.
        int count = database().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
