/*
 * Returns a cursor over local active notes related to the given text. Results are cached in the
 * search_definitions and search_results tables and refreshed from the server only when needed. The
 * method first reads any cached definition and its stored USN, then reads the account USN. When no
 * definition exists, or the account USN is higher, it asks the note store for up to three related
 * notes. It then inserts or updates the definition, replaces its stored result guids, and may
 * request a sync. Last, it restricts the caller's query to notes whose guid appears under the
 * chosen definition id and caps the result at 200 rows.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.SyncConnection;
import com.evernote.client.UsnStore;
import com.evernote.provider.NoteQueryHelper;

import java.util.List;
import java.util.TimeZone;

import logging.TaggedLogger;
import model.NoteFilter;
import model.RelatedQuery;
import model.RelatedResultSpec;
import search.SearchType;
import service.RemoteNoteStore;
import sync.SyncStarter;
import text2.ConstantUtils;
import text2.LayoutUtils;
import tiers.ConflictInfo;

public class RelatedNotesQuery {

    private static final TaggedLogger LOG = TaggedLogger.forName(RelatedNotesQuery.class.getSimpleName());

    /**
     * RESULT_NOTE_GUID is used both as the cache key in the grammar column and as the plain-text
     * server query. The method returns null when the account USN cannot be read, or when no cached
     * definition exists and the online search yields nothing. The returned cursor belongs to the
     * caller, who must close it.
     */
    public static Cursor getRelatedNotes2(Context context, String RESULT_NOTE_GUID, String emphasized, String[] columns, String filter,
                                          String[] selectionArgs, String sortOrder, SQLiteDatabase evernoteDb, @NonNull AbstractAccount account) {
        LayoutUtils.logExceptionPair("getRelatedNotes() for: ", RESULT_NOTE_GUID, LOG, null);
        //Step 1, look in the DB for results.
        Cursor relatedQuery = evernoteDb.query("search_definitions", new String[]{
                        "_id",
                        "usn"
                },
                "grammar=? AND type =?",
                new String[]{RESULT_NOTE_GUID, String.valueOf(SearchType.RELATED_NOTES.getValue())},
                null,
                null,
                null
        );

        // A value of -1 means no cached definition was found for this text and type.
        long currentSearchDefId = -1;
        int currentSearchUSN = -1;
        int serverUsn = 0;
        // Only the first matching row is used, and the cursor is closed even if reading a column
        // throws.
        if (relatedQuery != null) {
            try {
                if (relatedQuery.moveToFirst()) {
                    //We've found our note guid, so we might be good...
                    int id = relatedQuery.getColumnIndex("_id");
                    currentSearchDefId = relatedQuery.getLong(id);

                    id = relatedQuery.getColumnIndex("usn");
                    currentSearchUSN = relatedQuery.getInt(id);
                }
            } finally {
                relatedQuery.close();
            }
        }
        try {
            // A failure to read the account USN ends the call with null, before either the online
            // path or the cached path is tried.
            serverUsn = UsnStore.getUsn(account);
        } catch (Exception e) {
            return null;
        }

        StringBuilder notesSubQuery = new StringBuilder();
        // Example: a cached definition stored with USN 120 against an account USN of 125 triggers
        // an online search. If both are 120, the method goes straight to the cached results.
        if ((currentSearchDefId == -1) || (serverUsn > currentSearchUSN)) {
            String relatedNotesNotesSelection = null;

            //Either we've never searched before, or the server has notes that may be related, so
            //we're going to do an online search.
            if (!Evernote.isBootFlag()) {
                ConstantUtils.logErrorDetail("getOnlineRelatedNotes()::searchStr=", RESULT_NOTE_GUID, LOG, null);
            } else {
                LOG.debugWithThrowable("getOnlineRelatedNotes()", null);
            }
            // The labeled block lets a USN read failure skip the whole online search and fall
            // through to the cached-results check below.
            onlineSearch:
            {
                int onlineUsn;
                try {
                    // This second read is the value stored with the definition. Later calls
                    // compare against it to decide whether the cache is stale.
                    onlineUsn = UsnStore.getUsn(account);
                } catch (Exception e) {
                    break onlineSearch;
                }
                LOG.debugWithThrowable("networkCall", null);
                SyncConnection conn = null;
                List<ConflictInfo> list = null;
                try {
                    NoteStoreClient client = EvernoteService.getSession(context, account.getAccountInfo());
                    conn = client.getSyncConnection();
                    RemoteNoteStore noteStore = conn.getClient();
                    NoteFilter relNoteFilter = new NoteFilter();
                    // The server filter uses the device's default time zone and excludes inactive
                    // notes. The emphasized text is added only when it is non-empty.
                    relNoteFilter.setTimeZone(TimeZone.getDefault().getID());
                    relNoteFilter.setInactive(false);
                    if (!TextUtils.isEmpty(emphasized)) relNoteFilter.setEmphasized(emphasized);
                    RelatedQuery relatedQuery2 = new RelatedQuery();
                    relatedQuery2.setPlainText(RESULT_NOTE_GUID);
                    relatedQuery2.setFilter(relNoteFilter);
                    RelatedResultSpec relatedSpec = new RelatedResultSpec();
                    relatedSpec.setMaxNotes(3);
                    // Any network or server failure leaves list null, which counts as "no matches"
                    // below.
                    list = noteStore.findRelatedNotes(client.getAuthenticationToken(), relatedQuery2, relatedSpec).getNotes();

                } catch (Exception e) {
                    LOG.errorWithThrowable("networkCall()::error=", e);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }

                if (list == null) {
                    LOG.debugWithThrowable("getOnlineRelatedNotes()::No matches returned", null);
                } else {
                    long searchDefId = -1;
                    ContentValues values = new ContentValues();
                    LOG.infoWithThrowable("TotalNotes=" + list.size(), null);
                    values.put("grammar", RESULT_NOTE_GUID);
                    values.put("type", SearchType.RELATED_NOTES.getValue());
                    values.put("words", RESULT_NOTE_GUID);
                    // The same ContentValues serve both the update and the insert of the
                    // definition row. They are cleared and reused later for the result rows.
                    values.put("usn", onlineUsn);
                    //Insert or identify existing search definition

                    Cursor cursor = null;
                    try {
                        cursor = evernoteDb.query("search_definitions", new String[]{"_id"},
                                "grammar =? AND type=?",
                                new String[]{RESULT_NOTE_GUID, String.valueOf(SearchType.RELATED_NOTES.getValue())},
                                null,
                                null,
                                null);
                        // If a definition exists for this text and type, its row is updated and
                        // its id reused; otherwise a new row is inserted and its row id is used.
                        if (cursor != null && cursor.moveToFirst()) {
                            searchDefId = cursor.getLong(0);
                            evernoteDb.update("search_definitions", values, "grammar =? AND type=?",
                                    new String[]{RESULT_NOTE_GUID,
                                            String.valueOf(SearchType.RELATED_NOTES.getValue())});
                        } else {
                            searchDefId = evernoteDb.insert("search_definitions", null, values);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) cursor.close();
                    }


                    int total = list.size();
                    int maxNoteUsn = 0; //Used as a running counter as we find notes that may not be up-to-date.
                    // Earlier results for this definition are deleted even when the server returns
                    // an empty list, so an empty answer clears the stored results.
                    evernoteDb.delete("search_results", "search_def_id=?", new String[]{String.valueOf(searchDefId)});
                    if (!list.isEmpty()) {
                        // The inserts run in one transaction. endTransaction commits only if
                        // setTransactionSuccessful was reached, so a failed insert rolls back
                        // every row of this batch.
                        evernoteDb.beginTransaction();

                        try {
                            for (ConflictInfo note : list) {
                                int usn = note.getUpdateSequenceNum();
                                // Keeps the highest note USN seen, so the code can detect notes
                                // that are newer than the USN this search recorded.
                                if (usn > maxNoteUsn) maxNoteUsn = usn;
                                values.clear();
                                values.put("search_def_id", searchDefId);
                                values.put("guid", note.getGuid());
                                evernoteDb.insert("search_results", null, values);
                            }
                            evernoteDb.setTransactionSuccessful();
                        } catch (Exception e) {
                            LOG.errorWithThrowable(e.toString(), e);
                        }
                        evernoteDb.endTransaction();

                    }

                    LOG.infoWithThrowable("Retrieved " + total + " results.::searchId=" + searchDefId, null);

                    // Example: with onlineUsn 500 and a returned note at USN 503, the local copy
                    // may be out of date, so a sync is requested.
                    if (maxNoteUsn > onlineUsn) {
                        LOG.infoWithThrowable("Search has notes that are not up to date.  Starting sync", null);
                        SyncStarter.requestSync(RelatedNotesQuery.class, new StringBuilder().append("search notes are not upto date,"), Evernote.getAppContext(), null);
                    }
                    // The definition id is a long, so placing it straight into the SQL text adds
                    // only digits.
                    relatedNotesNotesSelection = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='"
                            + searchDefId + "')";
                }
            }
            if (relatedNotesNotesSelection != null) {
                notesSubQuery.append(relatedNotesNotesSelection);
            }
        }
        // Reached when the cache was fresh, or when the online search produced no selection while
        // an older definition exists. In both cases the rows already stored under that id are
        // used.
        if (notesSubQuery.length() == 0 && currentSearchDefId != -1) {
            LOG.debugWithThrowable("Using cached related results.", null);
            // The cached path reuses the rows already stored under the definition's id, also when
            // the online search gave nothing.
            notesSubQuery.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
            notesSubQuery.append(currentSearchDefId);
            notesSubQuery.append("' )");
        }

        // Empty only when there is no cached definition and the online search failed or returned
        // no list.
        if (TextUtils.isEmpty(notesSubQuery.toString())) {
            LOG.infoWithThrowable("No results found.", null);
            return null;
        }

        // The builder receives the caller's filter, when present, joined with " AND ", then an
        // is_active = 1 condition on notes ending in " AND ", so the related-notes subquery can be
        // appended last.
        StringBuilder qb = android.support.v4.media.session.SessionUtils.builderOf(filter != null ? androidx.appcompat.view.AccountLookupUtils.concat(filter, " AND ") : "",
                "notes", ".", "is_active", " =1 AND ");
        qb.append(notesSubQuery);
        String wideSelection = qb.toString();

        String orderBy = sortOrder;
        String table = "notes";
        if (columns != null) {
            // The requested columns may need joins. The helper rewrites the column list and, when
            // it supplies a table expression, that replaces the plain notes table.
            NoteQueryHelper.QueryTarget qt = NoteQueryHelper.resolveNoteJoins(null, columns, false);
            columns = qt.columns;
            if (qt.tables != null) {
                table = qt.tables;
            }
        }
        long queryTime = System.currentTimeMillis();
        // Limit the size of the result set
        final Cursor cursor = evernoteDb.query(table, columns, wideSelection, selectionArgs, null, null, orderBy, String.valueOf(200));
        LOG.debugWithThrowable("RelatedNotes query took " + (System.currentTimeMillis() - queryTime) + "ms", null);
        if (null != cursor) {
            LOG.infoWithThrowable("Found " + cursor.getCount() + " local results.", null);
        }

        return cursor;

    }
}
