package com.evernote.offlineSearch;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.SearchUtil;

import java.io.IOException;

/**
 * Note selections over the offline search index (the search_index full-text table of the account
 * database, keywords column), for the notes and linked notes queries of the search screens.
 */
public final class OfflineSearch {

    /** Held by searches while they read or write the search tables. */
    public static final Object LOCK = new Object();

    private OfflineSearch() {
    }

    /** The index subquery of the note guids whose keywords match token. */
    private static String matchingGuids(String token) {
        // The selections go into callers' SQL text with no argument list of their own, so the
        // token is written in as an escaped SQL literal.
        return "SELECT note_guid FROM search_index WHERE keywords MATCH " + DatabaseUtils.sqlEscapeString(token);
    }

    /**
     * A selection on notes.guid of the account's notes the index matches with the tokenised search,
     * or null when the index matches none.
     */
    public static String buildOfflineSelection(String tokenisedSearchStr, AppAccountInfo accountInfo) {
        Cursor cursor;
        try {
            cursor = accountInfo.getAccount().getDatabase().getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM search_index WHERE keywords MATCH ?", new String[]{tokenisedSearchStr});
        } catch (IOException e) {
            // The account's database can't be opened: the index matches none.
            return null;
        }
        try {
            if (!cursor.moveToFirst() || cursor.getInt(0) == 0) {
                return null;
            }
        } finally {
            cursor.close();
        }
        return "notes.guid IN (" + matchingGuids(tokenisedSearchStr) + ")";
    }

    /**
     * Appends to noteSelection the selection on notes.guid the index matches with token, and to
     * resourceSelection the one on resources.guid of the matching resources (content_id).
     */
    public static void buildSelection(String token, StringBuilder noteSelection, StringBuilder resourceSelection) {
        noteSelection.append("notes.guid IN (").append(matchingGuids(token)).append(")");
        resourceSelection.append("resources.guid IN (SELECT content_id FROM search_index WHERE keywords MATCH ")
                .append(DatabaseUtils.sqlEscapeString(token)).append(")");
    }

    /** A selection on linked_notes.guid of the linked notes the index matches with searchString. */
    public static String buildLinkedNotesSelection(String searchString) {
        return "linked_notes.guid IN (" + matchingGuids(SearchUtil.tokenize(searchString)) + ")";
    }
}
