package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import broadcast.Broadcaster;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.offlineSearch.OfflineSearch;
import com.evernote.ui.helper.LinkedNoteCursor;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.helper.SortHelper;
import com.evernote.util.Features;
import com.evernote.util.IntentUtils;
import com.evernote.util.QueryUtils;
import com.evernote.util.SearchUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.FileNameUtils;

import io.reactivex.internal.operators.flowable.FlowableToListSingle;
import io.reactivex.internal.operators.maybe.MaybeToSingle;
import io.reactivex.internal.operators.maybe.MaybeToObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import logging.TaggedLogger;

import notestore.NoteMetadata;
import notestore.NotesMetadataList;
import notestore.TypeAheadResult;
import notestore.TypeAheadSuggestion;

import query.CursorConverter;
import query.QueryBuilder;

import app.rx.RxSchedulers;
import rx.RxTransformers;

import search.SearchType;

import sync.NotifyMode;

import tiers.AssembleType;

import io.reactivex.Single;

/**
 * Runs note searches and builds search suggestion queries for an account, caching online
 * search results in the search_definitions and search_results tables.
 */
public abstract class SearchHelper {

    /**
     * Logger shared by the no-op helper, OnlineSearchHelper and the static nested callbacks, which
     * have no logger of their own.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forClass(SearchHelper.class);
    /**
     * Helper that forAccount returns for an account that is not valid. Each query method logs a
     * warning and returns null, so callers of any SearchHelper must accept a null cursor.
     * searchInLinkedNotebook instead returns an empty Maybe, so Rx chains built on it complete
     * without a value.
     */
    private static final SearchHelper NO_OP = new SearchHelper() {
        @Override
        protected Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchBusinessTag(String tagGuid, String searchString, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchTag(String tagGuid, String searchString, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearchesFiltered(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestions(String searchString, String notebookGuid, String filter, boolean includeLinked, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String filter, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String filter, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryShortcutSuggestions(String searchString, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor search(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String groupExtra) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchInBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected io.reactivex.Maybe<Cursor> searchInLinkedNotebook(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {
            LOG.warnWithThrowable("Called on no-op search helper", null);
            return io.reactivex.Maybe.empty();
        }
    };

    /**
     * A valid account gets a new OnlineSearchHelper on every call, so the in-flight markers
     * (currentSearch, suggestionSearch) only stop duplicates made through the same instance. An
     * invalid account gets the one shared NO_OP instance.
     */
    public static SearchHelper forAccount(@NonNull AbstractAccount account) {
        return account.isValid() ? new OnlineSearchHelper(account.getAccountInfo()) : NO_OP;
    }

    /**
     * Tag and note suggestions inside one business notebook. Note the argument order: notebook
     * guid first, then the search text, the reverse of queryContextSearchNotebook.
     */
    protected abstract Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchBusinessTag(String tagGuid, String searchString, SQLiteDatabase db);

    /**
     * Personal-notebook counterpart of queryContextSearchBusinessNotebook; here the search text
     * comes before the notebook guid, so check the order when calling.
     */
    protected abstract Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db);

    /**
     * Tag-scoped suggestions; in OnlineSearchHelper the tagGuid argument is compared with tag
     * names.
     */
    protected abstract Cursor queryContextSearchTag(String tagGuid, String searchString, SQLiteDatabase db);

    protected abstract Cursor querySavedSearches(@NonNull SQLiteDatabase db);

    protected abstract Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness);

    protected abstract Cursor querySavedSearchesFiltered(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs);

    /**
     * Suggestion rows for the search box; in OnlineSearchHelper, includeLinked only reaches
     * SearchUtil when a notebook or grammar scopes the query.
     */
    protected abstract Cursor querySearchSuggestions(String searchString, String notebookGuid, String filter, boolean includeLinked, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String filter, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String filter, SQLiteDatabase db);

    protected abstract Cursor queryShortcutSuggestions(String searchString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db);

    /**
     * The String parameters are ordered differently across the search methods: here limit comes
     * before db and groupBy after it, while searchAll and searchInBusiness take groupBy before
     * limit. A call that swaps two String arguments still compiles, so match the order carefully.
     */
    protected abstract Cursor search(Context context, String searchString, String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db,
                                      String groupBy, String groupExtra);

    /**
     * In OnlineSearchHelper this merges personal, business and linked results; offset is used only
     * by the business query.
     */
    protected abstract Cursor searchAll(Context context, String searchString, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db,
                                         String offset);

    protected abstract Cursor searchInBusiness(Context context, String searchString, String[] projection, String selection,
                                                String[] selectionArgs, String sortOrder, String groupBy, String limit,
                                                String offset, SQLiteDatabase db);

    /**
     * Results of one linked notebook. The Maybe is empty when there is nothing to show or the
     * search failed, rather than signalling an error.
     */
    protected abstract io.reactivex.Maybe<Cursor> searchInLinkedNotebook(Context context, String searchString, String[] projection, String selection,
                                                              String[] selectionArgs, String sortOrder, String groupBy,
                                                              String limit, String linkedNotebookGuid, SQLiteDatabase db);

    /**
     * Implementation for a valid account. Online searches page through
     * SearchUtil.findNotesMetadata in blocks of 200. The guids are cached in search_definitions,
     * keyed by grammar, type and linked_notebook_guid, with one search_results row per note.
     * Personal and linked-notebook searches reuse a definition while the usn it was stored with is
     * not behind the current one; business searches reuse any stored definition.
     */
    private static final class OnlineSearchHelper extends SearchHelper {

        /**
         * Tokenised text of the online search now running on this helper, or null; only
         * getOnlineSearchResult sets and clears it.
         */
        private String currentSearch;
        /**
         * Search text of the type-ahead fetch now running, paired with isBusinessSearch. Both are
         * written through setSuggestionInProgress and read under this helper's monitor in
         * fetchOnlineSuggestions.
         */
        private String suggestionSearch;
        /**
         * LinkedSearchFilter sets this on Rx scheduler threads when any linked notebook returns
         * rows, and it is read once the merged list is ready. It is volatile so that read sees
         * writes made on other threads, and it is reset at the start of each
         * searchInLinkedNotebooks.
         */
        volatile boolean hasLinkedResults = false;
        private boolean isBusinessSearch = false;
        /**
         * Package-visible so the static nested callables and fetchOnlineSuggestions can reach the
         * account through the helper.
         */
        final AbstractAccount account;
        private final AppAccountInfo accountInfo;
        private final Context context;

        /**
         * The stored context is the application context; the background suggestion threads use it
         * for their broadcasts.
         */
        OnlineSearchHelper(AppAccountInfo accountInfo) {
            this.account = accountInfo.getAccount();
            this.accountInfo = accountInfo;
            context = Evernote.getAppContext();
        }

        /**
         * Appends the personal suggestion UNION to searchQuery, and its bind values to
         * searchQuery.args in the order the placeholders appear. Row types: 0 stored type-ahead
         * results, 1 the three newest history queries starting with the text, 2 tags, 3 notebooks,
         * 5 shared notebooks, 4 saved searches, 6 owned notes and notes in linked notebooks. For
         * "ab" with type-ahead on, the args are [ab, ab%, then %ab% six times].
         */
        private SearchQuery appendSuggestionQuery(String searchString, SearchQuery searchQuery, boolean append) {
            // The text is LIKE-escaped once and reused. The escaped form, without wildcards, is
            // also the grammar value compared with '=' in the type-ahead part.
            String escaped = QueryUtils.escapeLikePattern(searchString);
            String typeAhead;
            // With the type-ahead feature on, suggestions stored earlier by fetchOnlineSuggestions
            // are read back from search_results of TYPE_AHEAD definitions; their guid column holds
            // the suggestion text.
            if (ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, account)) {
                typeAhead = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results"
                        + " LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id"
                        + " WHERE type = " + SearchType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = 0";
                searchQuery.args.add(escaped);
            } else {
                typeAhead = null;
            }
            String searchLikeRight = escaped + "%";
            String searchLike = "%" + escaped + "%";
            // These three values feed, in order, the history, tags and notebooks selects of the
            // UNION below. The order of the pieces there must stay in step with these adds.
            searchQuery.args.add(searchLikeRight);
            searchQuery.args.add(searchLike);
            searchQuery.args.add(searchLike);

            // Shared notebooks use the personal-notebook filter. It is wrapped in parentheses
            // because the filter is a chain of ORs that would otherwise bind across the other AND
            // terms.
            String shared = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM remote_notebooks"
                    + " WHERE share_name LIKE ? AND sync_mode IN (1,2) AND (" + getPersonalNotebookFilter() + ")";
            searchQuery.args.add(searchLike);
            // Value for the saved_searches select. That select comes after shared in the UNION
            // even though its SQL is written inline further down.
            searchQuery.args.add(searchLike);

            // Owned notes match on title plus the owner filter, with the account's user id
            // formatted into NoteQueryHelper.OWNED_VELVITRA_FILTER.
            String notesOwned = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes"
                    + " WHERE title LIKE ? AND is_active = 1  AND "
                    + String.format(NoteQueryHelper.OWNED_VELVITRA_FILTER,
                    Integer.valueOf(account.getUserId()));
            searchQuery.args.add(searchLike);

            // Notes of linked notebooks that pass the personal-notebook filter, joined on
            // linked_notebook_guid; the note guid becomes the suggestion's query.
            String notesLinkedOwned = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business"
                    + " FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ? "
                    + " AND linked_notes.is_active = 1 "
                    + " AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND (" + getPersonalNotebookFilter() + ")";
            searchQuery.args.add(searchLike);

            // The pieces are joined with " UNION ", so identical rows across them appear once. The
            // piece order fixes the placeholder order and must match the order of the args added
            // above.
            String sql = FileNameUtils.join(Arrays.asList(new String[]{typeAhead == null ? "" : typeAhead,
                    "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history"
                            + " WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
                    "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
                    "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ? "
                            + " AND deleted = 0  AND is_cooperation_space=0",
                    shared,
                    "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
                    notesOwned,
                    notesLinkedOwned}), " UNION ");
            // SQLite allows one ORDER BY only, at the very end of a compound select. A caller that
            // appends more UNION parts therefore passes false and orders once at the end, as
            // querySearchSuggestionsAll does.
            if (append) {
                sql += " ORDER BY type ASC ";
            }
            // Appends rather than replaces, so one SearchQuery can collect several builders, with
            // the caller putting " UNION " between them.
            searchQuery.sql = searchQuery.sql + sql + " ";
            return searchQuery;
        }

        /**
         * Pages through the server results for the search, stores them in search_results and returns
         * a selection on notes.guid matching them, or null if nothing could be fetched.
         */
        final String getOnlineSearchResult(Context context, String tokenisedSearchStr, String searchStr, boolean broadcastUpdate, SQLiteDatabase db) {
            // When isBootFlag is set, the search text is left out of the log line.
            if (!Evernote.isBootFlag()) {
                LOG.debugWithThrowable("getOnlineSearchResult()::tokenisedSearchStr=" + tokenisedSearchStr, null);
            } else {
                LOG.debugWithThrowable("getOnlineSearchResult()::", null);
            }
            // A second call with the same tokenised text while one is running on this helper
            // returns null at once, which callers read as no online result. This return comes
            // before the try, so it does not clear the marker of the call already running.
            if (tokenisedSearchStr.equals(currentSearch)) {
                LOG.debugWithThrowable("getOnlineSearchResult()::already in progress", null);
                return null;
            }
            try {
                currentSearch = tokenisedSearchStr;
                // Account usn taken before paging. It is stored on the definition and compared
                // afterwards with the newest note usn to decide whether to sync.
                int localUsn = UsnStore.getUsn(account);
                int usn = -1;
                long searchId = -1L;
                int found = 0;
                int totalNotes;
                // Requests pages of up to 200 notes starting at offset found. With 450 matches the
                // offsets are 0, 200 and 400; found grows to 200, 400 and 450, and the loop ends
                // when found reaches totalNotes.
                do {
                    NotesMetadataList notes = (NotesMetadataList) SearchUtil.findNotesMetadata(account, false,
                            AssembleType.UPDATED.getValue(), found, 200, tokenisedSearchStr, null, false).blockingGet();
                    // A null page ends the search with null, even after earlier pages; rows
                    // already inserted for those pages stay in the tables.
                    if (notes == null) {
                        LOG.infoWithThrowable("getOnlineSearchResult()::No matches returned", null);
                        return null;
                    }
                    ContentValues values = new ContentValues();
                    // While found is still 0, as on the first page, a search_definitions row is
                    // inserted; later pages add results under the same searchId.
                    if (found == 0) {
                        List<String> searchedWords = notes.getSearchedWords();
                        StringBuilder sb;
                        // The server's searched words are stored newline-separated, so ["cat",
                        // "dog"] becomes "cat\ndog". When there are none, no words value is
                        // written.
                        if (searchedWords != null && searchedWords.size() > 0) {
                            sb = new StringBuilder();
                            sb.append(searchedWords.get(0));
                            for (int i = 1; i < searchedWords.size(); i++) {
                                String word = searchedWords.get(i);
                                sb.append("\n");
                                sb.append(word);
                            }
                            if (!Evernote.isBootFlag()) {
                                LOG.infoWithThrowable("networkSearch()::This was searched=" + sb.toString(), null);
                            } else {
                                LOG.infoWithThrowable("networkSearch()::This was searched:", null);
                            }
                        } else {
                            sb = null;
                        }
                        LOG.infoWithThrowable("TotalNotes=" + notes.getTotalNotes(), null);
                        values.put("grammar", tokenisedSearchStr);
                        values.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                        if (sb != null) {
                            values.put("words", sb.toString());
                        }
                        // Temporary searches are stored with usn 0. searchPersonal only looks up
                        // definitions with usn above 0, so these are never served from the cache.
                        if (!SearchUtil.isTemporarySearch(tokenisedSearchStr)) {
                            values.put("usn", Integer.valueOf(localUsn));
                        } else {
                            values.put("usn", Integer.valueOf(0));
                        }
                        searchId = db.insert("search_definitions", null, values);
                        // From here usn tracks the highest note usn seen, starting from 0.
                        usn = 0;
                    }
                    // A page without a note list adds nothing to found.
                    found += notes.getNotes() == null ? 0 : notes.getNotes().size();
                    totalNotes = notes.getTotalNotes();
                    List<NoteMetadata> notesList = notes.getNotes();
                    if (notesList != null && notesList.size() > 0) {
                        // Each page is written in its own transaction. If an insert throws, the
                        // exception is logged, setTransactionSuccessful is skipped, and
                        // endTransaction rolls back that page's rows while paging goes on.
                        db.beginTransaction();
                        try {
                            for (NoteMetadata note : notesList) {
                                int updateSequenceNumber = note.getUpdateSequenceNum();
                                // Keeps the highest update sequence number among the returned
                                // notes.
                                if (updateSequenceNumber > usn) {
                                    usn = updateSequenceNumber;
                                }
                                values.clear();
                                values.put("search_def_id", Long.valueOf(searchId));
                                values.put("guid", note.getGuid());
                                db.insert("search_results", null, values);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception ex) {
                            LOG.errorWithThrowable(ex.toString(), ex);
                        }
                        db.endTransaction();
                    }
                } while (found < totalNotes);
                LOG.infoWithThrowable("Retrieved " + totalNotes + " results.::searchId=" + searchId, null);
                // A note newer than the local account usn means the local copy is behind, so a
                // sync is requested. For example, local usn 900 and a note at 905 trigger it.
                if (usn > localUsn) {
                    LOG.infoWithThrowable("Search has notes that are not up to date.  Starting sync", null);
                    SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + OnlineSearchHelper.class.getName());
                }
                // Only the OnlineSearchCallable path asks for this broadcast; the synchronous
                // calls from getSearchResult pass false.
                if (broadcastUpdate) {
                    Broadcaster.send(context,
                            new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED").putExtra("SEARCH_QUERY", tokenisedSearchStr)
                                    .putExtra("SEARCH_QUERY_STRING", searchStr));
                }
                // The selection filters notes.guid by the stored results, with searchId written in
                // as a quoted literal; searchPersonal appends it to its notes query.
                return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";
            } catch (Exception ex) {
                LOG.errorWithThrowable("Error searching online", ex);
                return null;
            } finally {
                // Cleared on every exit from the try, including null pages and errors, so the same
                // text can be searched again.
                currentSearch = null;
            }
        }

        /**
         * Fills the selection buffer from the offline search index or the server and returns
         * whether only the offline index was used.
         */
        private boolean getSearchResult(Context context, String tokenisedSearchStr, String searchStr, StringBuilder selectionArgsBuffer, SQLiteDatabase database) {
            // With offline search turned off in the preferences, only the server is asked and the
            // result is never marked offline.
            boolean offlineSearchEnabled = SearchUtil.isOfflineSearchEnabled();
            boolean isSearchOffline = false;
            if (!offlineSearchEnabled) {
                LOG.debugWithThrowable("getSearchResult(): synchronous online search based on user preference", null);
                String onlineSelection = getOnlineSearchResult(context, tokenisedSearchStr, searchStr, false, database);
                if (onlineSelection != null) {
                    selectionArgsBuffer.append(onlineSelection);
                }
                return false;
            }
            // The offline index builds a selection from the tokenised text. searchPersonal passes
            // an empty buffer, so the buffer stays empty only when the index gave null or an empty
            // string.
            String selectionStringFromOfflineNotes = OfflineSearch.buildOfflineSelection(tokenisedSearchStr, accountInfo);
            if (selectionStringFromOfflineNotes != null) {
                selectionArgsBuffer.append(selectionStringFromOfflineNotes);
            }
            // With no offline matches, the method falls back to a synchronous online search.
            // Returning false keeps searchPersonal from asking the server a second time.
            if (TextUtils.isEmpty(selectionArgsBuffer.toString())) {
                LOG.debugWithThrowable("getSearchResult(): synchronous online search", null);
                String onlineSelection = getOnlineSearchResult(context, tokenisedSearchStr, searchStr, false, database);
                if (onlineSelection != null) {
                    selectionArgsBuffer.append(onlineSelection);
                }
            } else {
                LOG.debugWithThrowable("getSearchResult(): synchronous local search only", null);
                // Offline matches were found. Returning true makes searchPersonal also try the
                // server for at most a second and prefer its results.
                isSearchOffline = true;
            }
            return isSearchOffline;
        }

        /**
         * Searches every linked notebook of the account in parallel and merges the results; notebooks
         * not reached within two seconds are skipped.
         */
        private io.reactivex.Maybe<Cursor> searchInLinkedNotebooks(Context context, String searchStr, String[] projection,
                                                       String selection, String[] selectionArgs, String sortOrder,
                                                       String groupBy, String limit, SQLiteDatabase db) {
            LOG.debugWithThrowable("srch | searchInLinked() called", null);
            // Cleared before the notebook searches start, so LinkedSearchFilter reports rows from
            // this run only.
            this.hasLinkedResults = false;
            // One clock for all notebooks: the two-second budget below is measured from here, not
            // from the moment each notebook's search starts.
            long startTime = System.currentTimeMillis();
            QueryBuilder notebooksQuery = (QueryBuilder.Builder) QueryBuilder.from("remote_notebooks").columns("guid");
            // Selects linked notebooks that pass the personal-notebook filter (in parentheses
            // because it is an OR chain) and are synced with NotifyMode ALL or META.
            String where = "(" + getPersonalNotebookFilter() + ") AND sync_mode IN ("
                    + NotifyMode.ALL.getValue() + ", " + NotifyMode.META.getValue() + ")";
            // Each notebook guid becomes its own search. flatMap, with delayErrors false and
            // maxConcurrency 4, runs at most four notebook searches at a time. An error reaching
            // flatMap would cancel all the others, so each inner search turns its errors into an
            // empty result.
            return ((QueryBuilder.Builder) notebooksQuery.where(where)).query(db, CursorConverter.STRING)
                    .subscribeOn(RxSchedulers.forDatabase(db)).flatMap(new io.reactivex.functions.Function() {
                        @Override
                        public Object apply(Object o1) throws Exception {
                            String linkedNotebookGuid = (String) o1;
                            // Budget left for this notebook. A notebook whose turn comes 1500 ms
                            // after the start gets a 500 ms timeout; one reached at 2000 ms or
                            // later is skipped as empty.
                            long timeRemaining = 2000L - (System.currentTimeMillis() - startTime);
                            io.reactivex.Observable result;
                            if (timeRemaining <= 0L) {
                                result = io.reactivex.Observable.empty();
                            } else {
                                // For each notebook: drop and close empty cursors, cap the wait at
                                // the remaining budget, and turn a timeout or an error into no
                                // result.
                                io.reactivex.Maybe linkedMaybe = OnlineSearchHelper.this.searchInLinkedNotebook(context, searchStr, projection,
                                        selection, selectionArgs, sortOrder, groupBy, limit, linkedNotebookGuid, db)
                                        .filter(new LinkedSearchFilter(OnlineSearchHelper.this))
                                        .compose(RxTransformers.timeout(timeRemaining, TimeUnit.MILLISECONDS, new LinkedSearchTimeoutAction(linkedNotebookGuid)))
                                        .onErrorResumeNext(new LinkedSearchFallback(linkedNotebookGuid));
                                // Converts the Maybe to an Observable for flatMap, taking the
                                // fused path when the Maybe offers one; this is what
                                // Maybe.toObservable does.
                                result = linkedMaybe instanceof io.reactivex.internal.fuseable.FuseToObservable ? ((io.reactivex.internal.fuseable.FuseToObservable) linkedMaybe).fuseToObservable() : io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeToObservable<>(linkedMaybe));
                            }
                            return result;
                        }
                    }, false, 4).toList().toMaybe().filter(new io.reactivex.functions.Predicate() {
                        @Override
                        public boolean test(Object o1) throws Exception {
                            List list = (List) o1;
                            // When any notebook had rows, a SEARCH_RESULT_RECEIVED broadcast is
                            // sent, with the raw search text in both extras.
                            if (OnlineSearchHelper.this.hasLinkedResults) {
                                Broadcaster.send(context,
                                        new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED").putExtra("SEARCH_QUERY", searchStr)
                                                .putExtra("SEARCH_QUERY_STRING", searchStr));
                            }
                            boolean hasResults;
                            if (list.isEmpty()) {
                                LOG.debugWithThrowable("srch | Found no results for all linked results", null);
                                hasResults = false;
                            } else {
                                hasResults = true;
                            }
                            return hasResults;
                        }
                    }).map(new io.reactivex.functions.Function() {
                        @Override
                        public Object apply(Object o1) throws Exception {
                            // The list holds only cursors with rows, so its size is the number of
                            // notebooks that matched; two matching notebooks give a MergeCursor
                            // over two cursors.
                            List list = (List) o1;
                            int size = list.size();
                            Cursor[] cursors = new Cursor[size];
                            LOG.debugWithThrowable("srch | Found and merged " + size + " total all linked results", null);
                            return new MergeCursor((Cursor[]) list.toArray(cursors));
                        }
                    });
        }

        /**
         * Personal-notebook search. It returns a cursor over notes, or null when nothing matched
         * or the account usn could not be read. It chooses between stored results, the offline
         * index and the server, then queries notes with the resulting guid selection.
         */
        private Cursor searchPersonal(Context context, String searchStr, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder, String groupBy, SQLiteDatabase db) {
            // Starts as the caller's projection and is replaced by the resolved columns when a
            // projection is given.
            String[] columns = projection;
            LOG.debugWithThrowable("srch | searchPersonal() called", null);
            // Holds OfflineSearch.LOCK for the cache lookup, the network paging and the final
            // query. It runs one at a time with searchInBusiness and any other holder of that
            // lock.
            synchronized (OfflineSearch.LOCK) {
                // usn stored with the cached search, if any
                int usn = -1;
                // The tokenised form is the key for stored definitions and for the server and
                // offline searches; the raw text is only logged and broadcast.
                String tokenisedSearchStr = SearchUtil.tokenize(searchStr);
                IntentUtils.logDebug(LOG, "srch | search()::Searching...",
                        "for: " + searchStr + "::selection=" + selection + "::tokenizedSearchStr" + tokenisedSearchStr);
                long searchId = -1L;
                Cursor sq = null;
                try {
                    LOG.debugWithThrowable("srch | searchPersonal() db cursor start", null);
                    // Looks for a personal SEARCH definition (no linked_notebook_guid) with usn
                    // above 0. When several rows match, the first one returned is used.
                    sq = db.query("search_definitions", new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
                            new String[]{tokenisedSearchStr, String.valueOf(SearchType.SEARCH.getValue()), String.valueOf(0)},
                            null, null, null);
                    LOG.debugWithThrowable("srch | searchPersonal() db cursor done", null);
                    if (sq != null && sq.moveToFirst()) {
                        searchId = sq.getLong(sq.getColumnIndex("_id"));
                        usn = sq.getInt(sq.getColumnIndex("usn"));
                    }
                } finally {
                    if (sq != null) {
                        sq.close();
                    }
                }

                // If the account usn cannot be read, the search gives no result at all.
                int localUsn;
                try {
                    localUsn = UsnStore.getUsn(account);
                } catch (Exception ex) {
                    return null;
                }

                StringBuilder selectionArgsBuffer = new StringBuilder();
                boolean bSkipCachedResult;
                // Stored results count as current when a definition exists and the account usn is
                // not newer than the stored one. For example, stored 120 with account 120 reuses
                // them, while account 125 searches again. Only on builds that are neither release
                // nor beta can the SKIP_CACHED_SEARCH_RESULTS preference force a new search.
                if (searchId != -1L && localUsn <= usn && !ServiceLocator.features().isReleaseBuild()
                        && !ServiceLocator.features().isBetaBuild()) {
                    bSkipCachedResult = Pref.ABTestSettings.SKIP_CACHED_SEARCH_RESULTS.value();
                    LOG.debugWithThrowable("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference",
                            null);
                } else {
                    bSkipCachedResult = false;
                }

                boolean isSearchOffline;
                // Cached path: the selection points at the stored results. No online refresh
                // follows, because isSearchOffline stays false.
                if (!bSkipCachedResult && searchId != -1L && localUsn <= usn) {
                    LOG.infoWithThrowable("Using cached search results.", null);
                    selectionArgsBuffer.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
                    selectionArgsBuffer.append(searchId);
                    selectionArgsBuffer.append("' )");
                    isSearchOffline = false;
                } else {
                    // Otherwise the buffer is filled from the offline index or the server by
                    // getSearchResult, which also reports whether only the index was used.
                    isSearchOffline = getSearchResult(context, tokenisedSearchStr, searchStr, selectionArgsBuffer, db);
                }

                // With nothing from the cache, the index or the server, the whole search returns
                // null, which search treats as no personal cursor.
                if (TextUtils.isEmpty(selectionArgsBuffer.toString())) {
                    LOG.infoWithThrowable("No results found.", null);
                    return null;
                }
                // The caller's selection comes first, and restricted and inactive notes are always
                // excluded. For example, "notebook_guid=?" becomes "notebook_guid=? AND
                // notes.note_restrictions =0 AND notes.is_active =1 AND notes.guid IN (...)".
                String fullSelection = (selection != null ? selection + " AND " : "")
                        + "notes.note_restrictions =0 AND notes.is_active =1 AND " + selectionArgsBuffer;

                String table;
                // resolveNoteJoins maps the requested columns onto the note tables and the joins
                // they need. With no tables returned, or no projection, the query runs on notes
                // alone.
                if (projection != null) {
                    NoteQueryHelper.QueryTarget queryTarget = NoteQueryHelper.resolveNoteJoins(null, projection, false);
                    columns = queryTarget.columns;
                    table = queryTarget.tables;
                    if (table == null) {
                        table = "notes";
                    }
                } else {
                    table = "notes";
                }

                long startTime = System.currentTimeMillis();
                if (!Evernote.isBootFlag()) {
                    LOG.debugWithThrowable("search() table:" + table + " projection:" + Arrays.toString(columns) + " selection:"
                            + fullSelection + " selectionArgs:" + Arrays.toString(selectionArgs), null);
                }
                // Rows are capped at 200 here. search does not pass its limit down to this query.
                Cursor cursor = db.query(table, columns, fullSelection, selectionArgs, groupBy, null, sortOrder, String.valueOf(200));
                LOG.debugWithThrowable("Actual SearchQuery took " + (System.currentTimeMillis() - startTime)
                        + "ms::isOfflineSearch=" + isSearchOffline, null);
                if (cursor != null) {
                    LOG.infoWithThrowable("Found " + cursor.getCount() + " local results.", null);
                }
                if (isSearchOffline) {
                    // also ask the server, waiting at most a second, and prefer its results
                    try {
                        // The server search runs on the database scheduler, and at most one second
                        // is waited. A timeout or error becomes an empty Maybe, so blockingGet
                        // returns null, which the isEmpty check below treats as no online result.
                        // This thread still holds OfflineSearch.LOCK while it waits.
                        String onlineSelection = (String) io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(
                                new OnlineSearchCallable(this, context, tokenisedSearchStr, searchStr, db)))
                                .subscribeOn(RxSchedulers.forDatabase(db)).timeout(1000L, TimeUnit.MILLISECONDS)
                                .onErrorResumeNext(new OnlineSearchFallback()).blockingGet();
                        // Server results replace the offline cursor, using the same table,
                        // columns, sort and 200-row cap. The offline cursor is closed before it is
                        // dropped.
                        if (!TextUtils.isEmpty(onlineSelection)) {
                            Cursor onlineCursor = db.query(table, columns,
                                    "notes.note_restrictions =0 AND notes.is_active =1 AND " + onlineSelection, selectionArgs,
                                    groupBy, null, sortOrder, String.valueOf(200));
                            if (cursor != null) {
                                cursor.close();
                            }
                            cursor = onlineCursor;
                        }
                    } catch (Throwable e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = null;
                    }
                }
                return cursor;
            }
        }

        /**
         * Synchronized on the helper, the same monitor fetchOnlineSuggestions locks to read these
         * fields. Calling it with (null, false) clears the in-progress marker.
         */
        private synchronized void setSuggestionInProgress(String query, boolean isBusiness) {
            suggestionSearch = query;
            isBusinessSearch = isBusiness;
        }

        /**
         * Fetches type-ahead suggestions from the server and stores them, unless a cached result for the
         * current usn exists or the same request is already running.
         */
        static void fetchOnlineSuggestions(OnlineSearchHelper self, Context context, String searchStr, boolean broadcastUpdate,
                                           SQLiteDatabase db, boolean shouldReturnBusiness, String notebookGuid,
                                           String grammar, SearchType searchType) {
            // Runs only for a null text or one of two or more characters, and only with the
            // type-ahead feature on; "a" is skipped, "ab" goes ahead.
            if ((searchStr == null || searchStr.length() > 1)
                    && ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, self.account)) {
                int localUsn;
                Cursor sq = null;
                try {
                    // Business suggestions are checked against the business usn and personal ones
                    // against the account usn, matching the usn stored with them below.
                    localUsn = shouldReturnBusiness ? UsnStore.getBusinessUsn(self.account) : UsnStore.getUsn(self.account);
                    String businessString;
                    if (shouldReturnBusiness) {
                        businessString = "1";
                    } else {
                        businessString = "0";
                    }
                    String whereStringForQuery;
                    String[] whereArgs;
                    if (searchType == SearchType.CONTEXT_NOTEBOOK_SEARCH) {
                        // notebook scoped suggestions store the notebook guid in "words"
                        whereArgs = new String[]{notebookGuid, String.valueOf(searchType), searchStr, String.valueOf(0), businessString};
                        whereStringForQuery = "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
                    } else {
                        // Other types key on grammar, type and the business flag, with the same
                        // usn above 0 condition. The argument arrays follow the placeholder order
                        // of their where strings.
                        whereArgs = new String[]{searchStr, String.valueOf(searchType), String.valueOf(0), businessString};
                        whereStringForQuery = "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
                    }
                    sq = db.query("search_definitions", new String[]{"_id", "usn"}, whereStringForQuery, whereArgs,
                            null, null, null);
                    if (sq != null && sq.moveToFirst()) {
                        long searchId = sq.getLong(sq.getColumnIndex("_id"));
                        int usn = sq.getInt(sq.getColumnIndex("usn"));
                        // A stored fetch is reused only when its usn equals the current usn
                        // exactly, so any change in the account usn makes the next call fetch
                        // again.
                        if (searchId != -1L && usn == localUsn) {
                            LOG.debugWithThrowable("getOnlineSearchSuggestions()::use cached result", null);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    LOG.errorWithThrowable("error fetching online search results", ex);
                    return;
                } finally {
                    if (sq != null) {
                        sq.close();
                    }
                }

                // Skips the fetch when the same text with the same business flag is already being
                // fetched on this helper. A personal fetch and a business fetch for one text may
                // run together. Each field is read in its own synchronized block.
                if (searchStr != null) {
                    String currentSearchSuggestion;
                    synchronized (self) {
                        currentSearchSuggestion = self.suggestionSearch;
                    }
                    if (searchStr.equals(currentSearchSuggestion)) {
                        boolean isBusinessSearchWorker;
                        synchronized (self) {
                            isBusinessSearchWorker = self.isBusinessSearch;
                        }
                        if (shouldReturnBusiness == isBusinessSearchWorker) {
                            LOG.debugWithThrowable("getOnlineSearchSuggestions()::already in progress for isBusiness=" + shouldReturnBusiness,
                                    null);
                            return;
                        }
                    }
                }

                try {
                    // Marks this fetch in progress; the finally clears the marker even when the
                    // server call throws. Exceptions from the fetch are not caught here and end
                    // the background thread.
                    self.setSuggestionInProgress(searchStr, shouldReturnBusiness);
                    TypeAheadResult result = SearchUtil.findTypeAheadSuggestions(self.account, searchStr, notebookGuid, grammar,
                            shouldReturnBusiness);
                    if (result != null && result.getTypeAheadSuggestions() != null
                            && result.getTypeAheadSuggestions().size() != 0) {
                        // words must match the lookup above: the notebook guid for notebook-scoped
                        // suggestions, the text otherwise.
                        String words = searchType != SearchType.CONTEXT_NOTEBOOK_SEARCH ? searchStr : notebookGuid;
                        ContentValues values = new ContentValues();
                        values.put("grammar", searchStr);
                        values.put("type", Integer.valueOf(searchType.getValue()));
                        values.put("usn", Integer.valueOf(localUsn));
                        values.put("words", words);
                        values.put("is_business", shouldReturnBusiness ? "1" : "0");
                        // Each successful fetch inserts a new definition; earlier definitions with
                        // the same key are left in place.
                        long searchId = db.insert("search_definitions", null, values);
                        List<TypeAheadSuggestion> suggestions = result.getTypeAheadSuggestions();
                        if (suggestions != null && suggestions.size() > 0) {
                            // All suggestion rows go in one transaction. On an insert error the
                            // error is logged and endTransaction rolls back every suggestion row,
                            // while the definition row inserted above remains.
                            db.beginTransaction();
                            try {
                                for (TypeAheadSuggestion suggestion : suggestions) {
                                    values.clear();
                                    values.put("search_def_id", Long.valueOf(searchId));
                                    values.put("guid", suggestion.getSuggestionText());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                LOG.errorWithThrowable(ex.toString(), ex);
                            }
                            db.endTransaction();
                            // The SearchType extra is 3 for business and 2 for personal, and
                            // receivers tell the two lists apart by it.
                            if (broadcastUpdate) {
                                Intent broadcastIntent = new Intent("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
                                broadcastIntent.putExtra("SEARCH_QUERY", searchStr);
                                broadcastIntent.putExtra("SearchType", shouldReturnBusiness ? 3 : 2);
                                Broadcaster.send(context, broadcastIntent);
                            }
                        } else {
                            LOG.debugWithThrowable("No results found", null);
                        }
                    } else {
                        LOG.infoWithThrowable("getOnlineSearchResult()::No matches returned", null);
                    }
                } finally {
                    self.setSuggestionInProgress(null, false);
                }
            }
        }

        /**
         * Appends a suggestion UNION for business or personal linked notebooks, with every row's
         * is_business set to businessFlag. Parts: 0 stored type-ahead results, 1 history (three
         * newest prefix matches), 2 tags of linked notes, 5 shared notebooks, 6 linked notes. For
         * a business search of "ab" with type-ahead on, the args are [ab, ab%, businessId, %ab%,
         * %ab%, businessId, %ab%].
         */
        private SearchQuery appendSearchQuery(String searchString, SearchQuery searchQuery, boolean isAllSuggestions, boolean isBusiness) {
            String escaped = QueryUtils.escapeLikePattern(searchString);
            int businessFlag = isBusiness ? 1 : 0;
            String typeAhead;
            if (ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, account)) {
                // Stored type-ahead rows are matched on grammar and on the same business flag as
                // the rest of this query.
                typeAhead = "SELECT 0 AS type, guid AS name, guid AS query, " + businessFlag + " AS is_business  FROM search_results"
                        + " LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id"
                        + " WHERE type = " + SearchType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = " + businessFlag;
                searchQuery.args.add(escaped);
            } else {
                typeAhead = null;
            }
            String searchLike = "%" + escaped + "%";
            String searchLikeRight = escaped + "%";

            String history = "SELECT 1 AS type, query AS name, query AS query, " + businessFlag + " AS is_business"
                    + " FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ";
            searchQuery.args.add(searchLikeRight);

            String notebookJoin;
            String tagWhere;
            if (isBusiness) {
                // Business: join any remote notebook and filter business_id in the WHERE.
                // Personal: put business_id IS NULL into the join condition itself.
                notebookJoin = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                // The Java string '\\' is a single backslash in SQL, so these LIKE clauses use
                // backslash as their escape character.
                tagWhere = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                notebookJoin = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                tagWhere = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }
            String tags = "SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, " + businessFlag + " AS is_business "
                    + " FROM linked_note_tag LEFT JOIN remote_notebooks" + notebookJoin
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" + tagWhere
                    + " GROUP BY linked_note_tag.tag_guid";
            // The business id is bound before the name pattern because business_id = ? comes
            // before name LIKE ? in tagWhere.
            if (isBusiness) {
                searchQuery.args.add(String.valueOf(accountInfo.getBusinessId()));
            }
            searchQuery.args.add(searchLike);

            // Business shared notebooks exclude those that back a workspace. The business id is
            // written into this SQL rather than bound, so only the LIKE pattern is added below.
            String sharedWhere = isBusiness
                    ? " LIKE ? AND sync_mode IN  (1,2) AND business_id='" + accountInfo.getBusinessId()
                    + "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)"
                    : " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";
            String shared = "SELECT 5 AS type, share_name AS name, guid AS query, " + businessFlag
                    + " AS is_business FROM remote_notebooks WHERE share_name" + sharedWhere;
            searchQuery.args.add(searchLike);

            // The leading ")" closes the "ON (" opened in the notes select, so the business_id
            // test is part of the join condition.
            String notesWhere = isBusiness ? " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1"
                    : " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1";
            String notes = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " + businessFlag
                    + " AS is_business FROM linked_notes JOIN remote_notebooks"
                    + " ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid" + notesWhere;
            // Business id before the title pattern, as in the SQL.
            if (isBusiness) {
                searchQuery.args.add(String.valueOf(accountInfo.getBusinessId()));
            }
            searchQuery.args.add(searchLike);

            // Unlike appendSuggestionQuery, the parts are joined by plain concatenation; with
            // type-ahead off, the SQL simply starts at the history part.
            String sql = (typeAhead == null ? "" : typeAhead + " UNION ") + history + " UNION " + tags
                    + " UNION " + shared + " UNION " + notes;
            if (isAllSuggestions) {
                sql += " ORDER BY type ASC ";
            }
            searchQuery.sql = searchQuery.sql + sql + " ";
            return searchQuery;
        }

        /**
         * SQL OR chain for remote notebooks outside the account's business: no business id, id 0,
         * or a different id. With business id 42 it reads "business_id IS NULL OR business_id = 0
         * OR business_id != 42". Callers wrap it in parentheses before ANDing it with other terms.
         */
        @NonNull
        private String getPersonalNotebookFilter() {
            long id = accountInfo.getBusinessId();
            return "remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0 "
                    + " OR remote_notebooks.business_id != " + String.valueOf(id);
        }

        /**
         * Suggestions inside one business notebook: its tags (type 2, one row per name) whose
         * names start with the text, and its active notes (type 6) whose titles contain it. For
         * "ab" the tag pattern is "ab%" and the title pattern "%ab%". Each half binds business id,
         * notebook guid and pattern, in that order.
         */
        @Override
        protected Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase database) {
            if (!Evernote.isBootFlag()) {
                LOG.debugWithThrowable("queryContextSearchBusinessNotebook()::searchString=" + searchString + " notebookGuid=" + notebookGuid,
                        null);
            } else {
                LOG.debugWithThrowable("queryContextSearchBusinessNotebook()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            String searchLike = searchString + "%";
            String searchLikeOuter = "%" + searchLike;
            args.add(String.valueOf(accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(searchLike);
            args.add(String.valueOf(accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(searchLikeOuter);
            String[] argsArr = new String[args.size()];
            args.toArray(argsArr);
            return database.rawQuery("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business "
                            + " FROM linked_note_tag JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid)"
                            + " JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)"
                            + " JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ?"
                            + " AND remote_notebooks.notebook_guid = ? AND linked_tags_table.name LIKE ?"
                            + " GROUP BY linked_tags_table.name"
                            + " UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business"
                            + " FROM remote_notebooks JOIN linked_notes ON (linked_notes.linked_notebook_guid=remote_notebooks.guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ?"
                            + " AND remote_notebooks.notebook_guid = ? AND linked_notes.title LIKE ? AND linked_notes.is_active =1 "
                            + " ORDER BY type ASC",
                    argsArr);
        }

        /**
         * Suggestions for one business tag: shared notebooks (type 3) holding tagged notes whose
         * share name contains the text, and active tagged notes (type 6) whose titles contain it.
         * Both halves compare the tagGuid argument with linked_tags_table.name, and bind business
         * id, tag and pattern in that order.
         */
        @Override
        protected Cursor queryContextSearchBusinessTag(String tagGuid, String searchString, SQLiteDatabase database) {
            if (!Evernote.isBootFlag()) {
                LOG.debugWithThrowable("queryContextSearchBusinessTag()::searchString=" + searchString + " tag=" + tagGuid, null);
            } else {
                LOG.debugWithThrowable("queryContextSearchBusinessTag()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            String searchLike = "%" + searchString + "%";
            args.add(String.valueOf(accountInfo.getBusinessId()));
            args.add(tagGuid);
            args.add(searchLike);
            args.add(String.valueOf(accountInfo.getBusinessId()));
            args.add(tagGuid);
            args.add(searchLike);
            String[] argsArr = new String[args.size()];
            args.toArray(argsArr);
            return database.rawQuery("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, 1 AS is_business"
                            + " FROM remote_notebooks JOIN linked_notes ON (remote_notebooks.guid=linked_notes.notebook_guid)"
                            + " JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid)"
                            + " JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ?"
                            + " AND linked_tags_table.name = ? AND remote_notebooks.share_name LIKE ? GROUP BY name"
                            + " UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business"
                            + " FROM linked_tags_table JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid)"
                            + " JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid)"
                            + " JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ?"
                            + " AND linked_tags_table.name = ? AND linked_notes.is_active =1 AND linked_notes.title LIKE ?"
                            + " GROUP BY name ORDER BY type ASC",
                    argsArr);
        }

        /**
         * Suggestions inside one personal notebook. A background thread fetches server suggestions
         * for the notebook and broadcasts once they are stored, while this call returns at once
         * with what is already there: tags of the notebook's notes (type 2) and titles of its
         * active notes (type 6). The first call for new text therefore shows only local rows, and
         * the screen re-queries on the broadcast.
         */
        @Override
        protected Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase database) {
            ArrayList<String> args = new ArrayList<>();
            String searchLike = "%" + QueryUtils.escapeLikePattern(searchString) + "%";
            String typeAhead;
            if (ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(OnlineSearchHelper.this, context, searchString, true, database, false,
                                notebookGuid, null, SearchType.CONTEXT_NOTEBOOK_SEARCH);
                    }
                }).start();
                typeAhead = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business  FROM search_results"
                        + " LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id"
                        + " WHERE type = " + SearchType.CONTEXT_NOTEBOOK_SEARCH + " AND grammar = ? AND words = ? AND is_business = 0";
                // Grammar and words values for the type-ahead part. They are bound before the tag
                // and note values because that part comes first in the UNION.
                args.add(searchString);
                args.add(notebookGuid);
            } else {
                typeAhead = null;
            }
            args.add(notebookGuid);
            args.add(searchLike);
            args.add(notebookGuid);
            args.add(searchLike);
            String sql = (typeAhead == null ? "" : typeAhead + " UNION ")
                    + "SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business "
                    + " FROM note_tag JOIN notes ON (note_tag.note_guid=notes.guid)"
                    + " JOIN notebooks ON (notebooks.guid=notes.notebook_guid)"
                    + " JOIN tags_table ON (tags_table.guid=note_tag.tag_guid)"
                    + " WHERE notebooks.guid = ? AND tags_table.name LIKE ? GROUP BY tags_table.name"
                    + " UNION "
                    + "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business"
                    + " FROM notebooks JOIN notes ON (notes.notebook_guid=notebooks.guid)"
                    + " WHERE notebooks.guid = ? AND notes.title LIKE ? AND is_active =1 "
                    + " ORDER BY type ASC";
            String[] argsArr = new String[args.size()];
            args.toArray(argsArr);
            return database.rawQuery(sql, argsArr);
        }

        /**
         * Suggestions for one personal tag: notebooks (type 3) holding tagged notes whose names
         * contain the text, and active tagged notes (type 6) whose titles contain it. Both halves
         * compare the tagGuid argument with tags_table.name.
         */
        @Override
        protected Cursor queryContextSearchTag(String tagGuid, String searchString, SQLiteDatabase database) {
            String typeAhead = null;
            if (!Evernote.isBootFlag()) {
                LOG.debugWithThrowable("queryContextSearchTag()::searchString=" + searchString + " tag=" + tagGuid, null);
            } else {
                LOG.debugWithThrowable("queryContextSearchTag()::", null);
            }
            ArrayList<String> args = new ArrayList<>();
            String searchLike = "%" + searchString + "%";
            // Builds the filter in search grammar; the tag "work" gives tag:"work". It is the
            // grammar of the server request and the words value in the stored lookup.
            String filter = "tag:\"" + tagGuid + "\"";
            if (ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(OnlineSearchHelper.this, Evernote.getAppContext(), searchString, true, database,
                                false, null, filter, SearchType.CONTEXT_TAG_SEARCH);
                    }
                }).start();
                typeAhead = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results"
                        + " LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id"
                        + " WHERE type = " + SearchType.CONTEXT_TAG_SEARCH + " AND grammar = ? AND words = ? AND is_business = 0";
                args.add(searchString);
                args.add(filter);
            }
            args.add(tagGuid);
            args.add(searchLike);
            args.add(tagGuid);
            args.add(searchLike);
            String sql = (typeAhead == null ? "" : typeAhead + " UNION ")
                    + "SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business"
                    + " FROM notebooks JOIN notes ON (notebooks.guid=notes.notebook_guid)"
                    + " JOIN note_tag ON (notes.guid=note_tag.note_guid)"
                    + " JOIN tags_table ON (tags_table.guid=note_tag.tag_guid)"
                    + " WHERE tags_table.name = ? AND notebooks.name LIKE ? GROUP BY name"
                    + " UNION "
                    + "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business"
                    + " FROM tags_table JOIN note_tag ON (note_tag.tag_guid=tags_table.guid)"
                    + " JOIN notes ON (notes.guid=note_tag.note_guid)"
                    + " WHERE tags_table.name = ? AND notes.is_active=1 AND notes.title LIKE ? GROUP BY name"
                    + " ORDER BY type ASC";
            String[] argsArr = new String[args.size()];
            args.toArray(argsArr);
            return database.rawQuery(sql, argsArr);
        }

        /**
         * Saved searches shown on the personal side: those for personal linked notebooks, and
         * those that include the account while being neither business nor personal-linked. Each
         * row is type 4 with the saved query and guid.
         */
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase database) {
            return database.rawQuery(" SELECT 4 AS type, name AS name, query AS query, guid AS guid FROM saved_searches"
                            + " WHERE is_personal_linked_notebooks=1 "
                            + " OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)",
                    null);
        }

        /**
         * The three newest distinct queries. They come from the personal or business search
         * history, plus the linked-notebook history of notebooks on the same side (business_id
         * above 0 for business, 0 or NULL otherwise). GROUP BY query collapses the same text found
         * in both tables, and the outer select drops the updated column used for ordering.
         */
        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase database, boolean isBusiness) {
            String query = "SELECT type, name, query FROM (SELECT 1 AS type, query AS name, query AS query, updated"
                    + " FROM search_history WHERE is_business = " + (isBusiness ? 1 : 0)
                    + " UNION SELECT " + 1 + " AS type, query AS name, query AS query, updated"
                    + " FROM linked_search_history WHERE linked_notebook_guid IN (SELECT guid FROM remote_notebooks WHERE "
                    + (isBusiness ? "business_id > 0))" : "business_id = 0 OR business_id IS NULL))")
                    + " GROUP BY query ORDER BY updated DESC limit 3";
            return database.rawQuery(query, null);
        }

        /**
         * Saved searches as type 4 rows, filtered by the caller's selection. The selection is
         * inserted verbatim and selectionArgs are bound to its placeholders; a null selection
         * returns every saved search.
         */
        @Override
        protected Cursor querySavedSearchesFiltered(@NonNull SQLiteDatabase database, @Nullable String selection, @Nullable String[] selectionArgs) {
            StringBuilder query = new StringBuilder();
            query.append(" SELECT ");
            query.append(4);
            query.append(" AS type, name AS name, query AS query, guid AS guid");
            query.append(" FROM saved_searches");
            if (selection != null) {
                query.append(" WHERE ");
                query.append(selection);
            }
            return database.rawQuery(query.toString(), selectionArgs);
        }

        /**
         * Search-box suggestions. Empty text gives the five newest history queries plus every
         * saved search. Otherwise a background thread fetches server suggestions, TYPE_AHEAD when
         * neither notebook nor grammar is given and CONTEXT_SEARCH otherwise. Meanwhile the local
         * query returns what is stored now: the personal suggestion UNION, or a SearchUtil context
         * query when a grammar or notebook scopes it.
         */
        @Override
        protected Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammarString, boolean includeLinked, SQLiteDatabase database) {
            IntentUtils.logDebug(LOG, "srch | querySearchSuggestions()",
                    "searchString=" + searchString + " notebookGuid=" + notebookGuid + " searchGrammarString=" + searchGrammarString);
            if (TextUtils.isEmpty(searchString)) {
                return database.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM search_history"
                                + " ORDER BY updated DESC limit 5) UNION SELECT 4 AS type, name AS name, query AS query FROM saved_searches",
                        null);
            }
            if (!TextUtils.isEmpty(searchGrammarString)) {
                // Each occurrence of the marker "yx$xy" in the grammar is replaced with "/" before
                // the grammar is used anywhere.
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }
            if (ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, account)) {
                // A final copy for the thread, since the parameter was reassigned above.
                String finalGrammarString = searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SearchType searchType = notebookGuid == null && finalGrammarString == null
                                ? SearchType.TYPE_AHEAD : SearchType.CONTEXT_SEARCH;
                        fetchOnlineSuggestions(OnlineSearchHelper.this, context, searchString, true, database, false,
                                notebookGuid, finalGrammarString, searchType);
                    }
                }).start();
            }
            SearchQuery searchQuery = new SearchQuery();
            // With an empty grammar and no notebook, the plain suggestion UNION is used, ordered
            // by type.
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                appendSuggestionQuery(searchString, searchQuery, true);
            } else {
                searchQuery = SearchUtil.buildContextSuggestionQuery(account, searchString, notebookGuid, searchGrammarString,
                        false, includeLinked, true);
            }
            return database.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Combined business, personal-linked and personal suggestions, without starting any server
         * fetch. Each part is appended without its own ORDER BY, and a single ORDER BY type closes
         * the compound select.
         */
        @Override
        protected Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase database) {
            SearchQuery searchQuery = new SearchQuery();
            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                // The order here is business linked notebooks, personal linked notebooks, then
                // personal; the args accumulate in the same order as the SQL.
                appendSearchQuery(searchString, searchQuery, false, true);
                searchQuery.sql += " UNION ";
                appendSearchQuery(searchString, searchQuery, false, false);
                searchQuery.sql += " UNION ";
                appendSuggestionQuery(searchString, searchQuery, false);
                searchQuery.sql += " ORDER BY type ASC";
            } else {
                // With a grammar or notebook, three context queries (personal, business, linked)
                // are joined. Each query's args are appended right after its SQL, so placeholders
                // and values stay aligned.
                searchQuery = SearchUtil.buildContextSuggestionQuery(account, searchString, notebookGuid, searchGrammarString,
                        false, false, false);
                if (ServiceLocator.features().isDebugBuild()) {
                    LOG.debugWithThrowable("Personal Query:" + searchQuery.sql, null);
                }
                searchQuery.sql += " UNION ";
                SearchQuery businessSearchObject = SearchUtil.buildContextSuggestionQuery(account, searchString, notebookGuid,
                        searchGrammarString, true, false, false);
                searchQuery.sql = searchQuery.sql + businessSearchObject.sql;
                searchQuery.args.addAll(businessSearchObject.args);
                if (ServiceLocator.features().isDebugBuild()) {
                    LOG.debugWithThrowable("Business Query:" + searchQuery.sql, null);
                }
                searchQuery.sql += " UNION ";
                SearchQuery linkedSearchObject = SearchUtil.buildContextSuggestionQuery(account, searchString, notebookGuid,
                        searchGrammarString, false, true, false);
                searchQuery.sql = searchQuery.sql + linkedSearchObject.sql + " ORDER BY type ASC";
                searchQuery.args.addAll(linkedSearchObject.args);
                if (ServiceLocator.features().isDebugBuild()) {
                    LOG.debugWithThrowable("Linked Query:" + searchQuery.sql, null);
                }
            }
            return database.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Business suggestions. A background thread fetches TYPE_AHEAD suggestions with the
         * business flag, while the local query returns the business linked-notebook UNION, or a
         * business context query when a grammar or notebook scopes it.
         */
        @Override
        protected Cursor querySearchSuggestionsBusiness(String searchStr, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            IntentUtils.logDebug(LOG, "querySearchSuggestionsBusiness()", "searchString=" + searchStr);
            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }
            if (ServiceLocator.features().isFeatureAvailable(Evernote.getAppContext(), Features.Feature.TYPE_AHEAD_SEARCH, account)) {
                String finalGrammarString = searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(OnlineSearchHelper.this, context, searchStr, true, db, true, notebookGuid,
                                finalGrammarString, SearchType.TYPE_AHEAD);
                    }
                }).start();
            }
            SearchQuery searchQuery = new SearchQuery();
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                appendSearchQuery(searchStr, searchQuery, true, true);
            } else {
                searchQuery = SearchUtil.buildContextSuggestionQuery(account, searchStr, notebookGuid, searchGrammarString,
                        true, false, true);
            }
            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Rows shaped for the platform's search-suggestion columns (suggest_text_1,
         * suggest_intent_data, suggest_icon_1, suggest_shortcut_id, _id). They cover notebooks and
         * tags whose names contain the text, and active notes matched by the offline index. Notes
         * sort first (what_order '1'), then tags ('2'), then notebooks ('3'), each group by
         * localized text.
         */
        @Override
        protected Cursor queryShortcutSuggestions(String searchString, SQLiteDatabase database) {
            // A trailing "*" is added to the text before tokenizing, and the resulting token is
            // what OfflineSearch.buildSelection matches notes with.
            String token = SearchUtil.tokenize(searchString + "*");
            String likeToken = "%" + QueryUtils.escapeLikePattern(searchString) + "%";
            StringBuilder noteSelection = new StringBuilder("");
            // buildSelection writes the note selection into noteSelection; the second builder is
            // not used afterwards.
            OfflineSearch.buildSelection(token, noteSelection, new StringBuilder(""));
            // The five bound values follow the order of the ? marks: icon, notebook pattern, icon,
            // tag pattern, icon for notes. Notebook rows carry notebook:"name" and tag rows
            // tag:"name" as intent data, while note rows carry their guid.
            return database.rawQuery("SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1,"
                            + " 'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1"
                            + " FROM notebooks WHERE name LIKE ?"
                            + " UNION SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1,"
                            + " 'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1"
                            + " FROM tags_table WHERE name LIKE ?"
                            + " UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1,"
                            + " guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE "
                            + "is_active = 1 AND " + noteSelection.toString()
                            + " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC",
                    new String[]{"android.resource://com.evernote/2131231257", likeToken,
                            "android.resource://com.evernote/2131231258", likeToken,
                            "android.resource://com.evernote/2131231256"});
        }

        @Override
        protected Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase database) {
            LOG.debugWithThrowable("srch | querySearchSuggestionsLinked() called", null);
            // Passes no grammar and includeLinked true; the flag only reaches SearchUtil when
            // notebookGuid is given, since the plain suggestion path does not take it.
            return querySearchSuggestions(searchString, notebookGuid, null, true, database);
        }

        /**
         * Runs the personal search and the linked notebook search side by side and merges their cursors.
         */
        @Override
        protected Cursor search(@NonNull Context context, @NonNull String searchString, @Nullable String[] projection,
                                 @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder,
                                 @Nullable String limit, @NonNull SQLiteDatabase db, @Nullable String groupBy,
                                 @Nullable String groupExtra) {
            // Linked notes use their own sort clauses; linkedSort starts as the caller's clause
            // and is translated below.
            String linkedSort = sortOrder;
            LOG.debugWithThrowable("srch | search() called", null);
            Callable<Cursor> personalCall = new Callable<Cursor>() {
                @Override
                public Cursor call() throws Exception {
                    return searchPersonal(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, db);
                }
            };
            // The personal search runs on the database scheduler. A thrown error becomes an empty
            // Maybe, and a null cursor from searchPersonal also completes empty, as
            // Maybe.fromCallable does with null.
            io.reactivex.Maybe personalMaybe = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(personalCall))
                    .subscribeOn(RxSchedulers.forDatabase(db)).onErrorComplete();
            String[] linkedProjection;
            // Grouped lists: the SortOrder whose name equals groupExtra picks the linked grouped
            // projection and sort. When none matches, or groupExtra is null, linkedProjection
            // stays null and no linked search runs.
            if (groupBy != null) {
                SortHelper.ProjectionInfo linkedSortInfo = null;
                if (groupExtra != null) {
                    for (NoteListAdapter.SortOrder order : NoteListAdapter.SortOrder.values()) {
                        if (order.toString().equals(groupExtra)) {
                            linkedSortInfo = SortHelper.getGroupedProjection(true, order);
                            break;
                        }
                    }
                }
                if (linkedSortInfo != null) {
                    linkedSort = linkedSortInfo.sortOrder;
                    linkedProjection = linkedSortInfo.projection;
                } else {
                    LOG.warnWithThrowable(" Projection info for group by is null", null);
                    linkedProjection = null;
                }
            } else {
                // Ungrouped lists use the linked-note cursor's columns.
                linkedProjection = new LinkedNoteCursor.Columns().getProjection();
                // Unless the caller's sort equals the linked note-size clause, the personal clause
                // is matched against each SortOrder and swapped for that order's linked clause; an
                // unmatched clause is passed on unchanged.
                if (!SortHelper.getSortClause(NoteListAdapter.SortOrder.BY_NOTE_SIZE, true).equals(sortOrder)) {
                    for (NoteListAdapter.SortOrder order : NoteListAdapter.SortOrder.values()) {
                        String personalSort = SortHelper.getSortClause(order, false);
                        if (personalSort != null && personalSort.equals(sortOrder)) {
                            linkedSort = SortHelper.getSortClause(order, true);
                            break;
                        }
                    }
                } else {
                    LOG.warnWithThrowable("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated",
                            null);
                    // A sort order equal to the linked note-size clause is replaced by sorting on
                    // date updated.
                    linkedSort = SortHelper.getSortClause(NoteListAdapter.SortOrder.BY_DATE_UPDATED_91, true);
                }
            }
            io.reactivex.Maybe linkedMaybe;
            // Searches containing "notebook:" skip linked notebooks entirely.
            if (!searchString.contains("notebook:") && linkedProjection != null) {
                linkedMaybe = searchInLinkedNotebooks(context, searchString, linkedProjection, selection, selectionArgs,
                        linkedSort, groupBy, limit, db);
            } else {
                linkedMaybe = io.reactivex.Maybe.empty();
            }
            // Linked errors are dropped as well, so a failure on one side cannot fail the other.
            linkedMaybe = linkedMaybe.onErrorComplete();
            // Maybe.merge emits each cursor as its side finishes, so personal rows come first in
            // the merged cursor only when the personal search finished first. blockingGet on the
            // list then holds the caller until both sides end.
            io.reactivex.Flowable merged = io.reactivex.Maybe.merge(personalMaybe, linkedMaybe);
            List valid = (List) io.reactivex.plugins.RxJavaPlugins.onAssembly(new FlowableToListSingle<>(merged)).blockingGet();
            int numResults = valid.size();
            // Zero cursors give null, one cursor is returned as is, and two are wrapped in a
            // MergeCursor.
            if (numResults != 0) {
                if (numResults != 1) {
                    MergeCursor merge = new MergeCursor((Cursor[]) valid.toArray(new Cursor[valid.size()]));
                    LOG.debugWithThrowable("srch | Found and merged " + merge.getCount() + " total personal + linked search results", null);
                    return merge;
                }
                Cursor cursor = (Cursor) valid.get(0);
                LOG.debugWithThrowable("srch | Found and merged " + cursor.getCount()
                        + " total personal + linked search timed out or cursor was null", null);
                return cursor;
            }
            LOG.debugWithThrowable("srch | No cursors returned", null);
            return null;
        }

        @Override
        protected Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            // Runs the personal, business and linked searches one after another on the calling
            // thread and merges them in that order. Business and linked use the linked-note
            // projection, personal the caller's, and the sort order is passed to all three
            // unchanged. MergeCursor skips a side that gave null, so the result is always a
            // MergeCursor, possibly without rows.
            LOG.debugWithThrowable("srch | searchAll() called", null);
            Cursor[] flat = new Cursor[3];
            Cursor personalCursor = searchPersonal(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, db);
            String[] linkedProjection = new LinkedNoteCursor.Columns().getProjection();
            Cursor businessCursor = searchInBusiness(context, searchString, linkedProjection, selection, selectionArgs, sortOrder,
                    groupBy, limit, offset, db);
            // Blocks until the linked searches finish or their two-second budget runs out; an
            // error gives null.
            Cursor linkedCursor = (Cursor) searchInLinkedNotebooks(context, searchString, linkedProjection, selection, selectionArgs,
                    sortOrder, groupBy, limit, db).onErrorComplete().blockingGet();
            flat[0] = personalCursor;
            flat[1] = businessCursor;
            flat[2] = linkedCursor;
            MergeCursor merge = new MergeCursor(flat);
            LOG.debugWithThrowable("srch | Found and merged " + merge.getCount() + " total all search results", null);
            return merge;
        }

        /**
         * Business search over linked_notes. It uses stored results when a business definition
         * exists, a local offline match when the network is unreachable, and otherwise paged
         * server results stored under a new definition. OfflineSearch.LOCK is held throughout, as
         * in searchPersonal.
         */
        @Override
        protected Cursor searchInBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            String[] columns = projection;
            synchronized (OfflineSearch.LOCK) {
                IntentUtils.logDebug(LOG, "srch | searchInBusiness()", "for: " + searchString);
                // Business results are keyed by the raw search string (not tokenised), the fixed
                // linked_notebook_guid "LINKED_NOTEBOOK_GUID_BUSINESS", and usn above 0.
                Cursor sq = db.query("search_definitions", new String[]{"_id", "usn"},
                        "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{searchString, String.valueOf(SearchType.SEARCH.getValue()), "LINKED_NOTEBOOK_GUID_BUSINESS",
                                String.valueOf(0)}, null, null, null);
                int usn;
                Long searchId;
                // A null cursor or no matching row leaves searchId null, meaning nothing is
                // stored.
                if (sq != null) {
                    try {
                        if (sq.moveToFirst()) {
                            searchId = sq.getLong(sq.getColumnIndex("_id"));
                            usn = sq.getInt(sq.getColumnIndex("usn"));
                        } else {
                            searchId = null;
                            usn = 0;
                        }
                    } finally {
                        sq.close();
                    }
                } else {
                    searchId = null;
                    usn = 0;
                }

                boolean bSkipCachedResult;
                // Stored results are reused whenever the row exists; there is no usn comparison
                // here. Only non-release, non-beta builds may skip them through the preference.
                if (searchId != null && !ServiceLocator.features().isReleaseBuild() && !ServiceLocator.features().isBetaBuild()) {
                    bSkipCachedResult = Pref.ABTestSettings.SKIP_CACHED_SEARCH_RESULTS.value();
                    LOG.debugWithThrowable("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference",
                            null);
                } else {
                    bSkipCachedResult = false;
                }

                if (!bSkipCachedResult && searchId != null) {
                    LOG.infoWithThrowable("Using cached search results.", null);
                } else {
                    // Offline with nothing stored: the offline selection over active linked notes
                    // is queried directly with the caller's limit. Nothing is stored, so the next
                    // online call still asks the server.
                    if (ScreenUtils.isNetworkUnreachable(context)) {
                        String localSelection = OfflineSearch.buildLinkedNotesSelection(searchString);
                        SQLiteQueryBuilder localQuery = new SQLiteQueryBuilder();
                        localQuery.appendWhere("linked_notes.is_active=1");
                        localQuery.setTables("linked_notes");
                        // SQLiteQueryBuilder ANDs the appended is_active condition with the
                        // selection passed to buildQuery.
                        Cursor localCursor = db.rawQuery(localQuery.buildQuery(
                                projection != null ? NoteQueryHelper.resolveNoteJoins(localQuery, projection, true).columns : columns,
                                selection != null ? selection + " AND " + localSelection : localSelection,
                                groupBy, null, sortOrder, limit), selectionArgs);
                        if (localCursor != null) {
                            LOG.infoWithThrowable("Found " + localCursor.getCount() + " local results.", null);
                        }
                        return localCursor;
                    }
                    // Same paging as the personal online search, in pages of 200, with the
                    // business flag set on the request.
                    int found = 0;
                    int totalNotes;
                    do {
                        NotesMetadataList notes = (NotesMetadataList) SearchUtil.findNotesMetadata(account, false,
                                AssembleType.UPDATED.getValue(), found, 200, searchString, null, true).blockingGet();
                        // A null page ends the search with null, leaving rows from earlier pages
                        // stored.
                        if (notes == null) {
                            return null;
                        }
                        ContentValues values = new ContentValues();
                        if (found == 0) {
                            List<String> searchedWords = notes.getSearchedWords();
                            StringBuilder sb;
                            if (searchedWords != null && searchedWords.size() > 0) {
                                sb = new StringBuilder();
                                sb.append(searchedWords.get(0));
                                for (int i = 1; i < searchedWords.size(); i++) {
                                    String word = searchedWords.get(i);
                                    sb.append("\n");
                                    sb.append(word);
                                }
                            } else {
                                sb = null;
                            }
                            values.put("grammar", searchString);
                            values.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                            // Non-temporary business searches are stored with usn 1 and temporary
                            // ones with 0. The lookup needs usn above 0, so temporary searches are
                            // never reused.
                            if (!SearchUtil.isTemporarySearch(searchString)) {
                                values.put("usn", Integer.valueOf(1));
                            } else {
                                values.put("usn", Integer.valueOf(0));
                            }
                            values.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");
                            if (sb != null) {
                                values.put("words", sb.toString());
                            }
                            searchId = db.insert("search_definitions", null, values);
                            usn = 0;
                        }
                        found += notes.getNotes() == null ? 0 : notes.getNotes().size();
                        totalNotes = notes.getTotalNotes();
                        List<NoteMetadata> notesList = notes.getNotes();
                        if (notesList != null && notesList.size() > 0) {
                            // Per-page transaction: an insert error is logged and rolls that page
                            // back, while paging continues.
                            db.beginTransaction();
                            try {
                                for (NoteMetadata note : notesList) {
                                    int updateSequenceNumber = note.getUpdateSequenceNum();
                                    if (updateSequenceNumber > usn) {
                                        usn = updateSequenceNumber;
                                    }
                                    values.clear();
                                    values.put("search_def_id", searchId);
                                    values.put("guid", note.getGuid());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                LOG.errorWithThrowable(ex.toString(), ex);
                            }
                            db.endTransaction();
                        }
                    } while (found < totalNotes);
                    LOG.infoWithThrowable("srch searchInBusiness()::Retrieved " + totalNotes + " results.", null);
                }

                // searchId is either the id found by the lookup or the one inserted above.
                String resultsQuery = "SELECT guid FROM search_results WHERE search_def_id='" + searchId + "'";
                // The caller's selection comes first, then only active linked notes among the
                // stored guids.
                String fullSelection = selection == null
                        ? "linked_notes.guid IN (" + resultsQuery + ") AND linked_notes.is_active=1 "
                        : selection + " AND linked_notes.guid IN (" + resultsQuery + ") AND linked_notes.is_active=1 ";
                String table = "linked_notes";
                if (projection != null) {
                    NoteQueryHelper.QueryTarget queryTarget = NoteQueryHelper.resolveNoteJoins(null, projection, true);
                    columns = queryTarget.columns;
                    String tables = queryTarget.tables;
                    if (tables != null) {
                        table = tables;
                    }
                }
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(table);
                String query = qb.buildQuery(columns, fullSelection, groupBy, null, sortOrder, limit);
                // The offset, escaped as an SQL string literal, is appended after the built query,
                // which ends with the LIMIT clause. For example, limit "20" and offset "40" end
                // the query with "LIMIT 20 OFFSET '40'".
                return db.rawQuery(offset != null ? query + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : query, selectionArgs);
            }
        }

        /**
         * Searches one linked notebook, refreshing its cached server results when the notebook has changed
         * since they were stored.
         */
        @Override
        protected io.reactivex.Maybe<Cursor> searchInLinkedNotebook(Context context, String searchString, String[] projection, String selection,
                                                         String[] selectionArgs, String sortOrder, String groupBy, String limit,
                                                         String linkedNotebookGuid, SQLiteDatabase db) {
            IntentUtils.logDebug(LOG, "srch | searchInLinkedNotebook()::linked Searching", " for: " + searchString);
            // Zips two database reads: the stored definition for this notebook (id -1 when none)
            // and the notebook's usn from remote_notebooks. A missing notebook row makes
            // firstOrError fail, and the final onErrorComplete turns that into an empty result.
            Single searchInfoSingle = Single.zip(((QueryBuilder.Builder) ((QueryBuilder.Builder) ((QueryBuilder.Builder) QueryBuilder
                            .from("search_definitions").columns("_id", "usn"))
                            .where("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?"))
                            .args(searchString, String.valueOf(SearchType.SEARCH.getValue()), linkedNotebookGuid, String.valueOf(0)))
                            .query(db, SearchInfo.CONVERTER).subscribeOn(RxSchedulers.forDatabase(db)).first(new SearchInfo(-1L, -1, false, -1)),
                    ((QueryBuilder.Builder) ((QueryBuilder.Builder) QueryBuilder.from("remote_notebooks").columns("usn"))
                            .whereEquals("guid", linkedNotebookGuid)).query(db, CursorConverter.INT)
                            .subscribeOn(RxSchedulers.forDatabase(db)).firstOrError().doOnError(new io.reactivex.functions.Consumer() {
                                @Override
                                public void accept(Object o2) throws Exception {
                                    LOG.errorWithThrowable("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db",
                                            null);
                                }
                            }), new io.reactivex.functions.BiFunction() {
                        @Override
                        public Object apply(Object o1, Object o2) throws Exception {
                            SearchInfo searchInfo = (SearchInfo) o1;
                            // serverUsn is filled from the remote_notebooks usn; localUsn came
                            // from the stored definition.
                            int notebookUsn = searchInfo.serverUsn = (Integer) o2;
                            long searchId = searchInfo.searchId;
                            boolean bSkipCachedResult;
                            // Stored results are current when the notebook usn is not above the
                            // stored usn. Only non-release, non-beta builds may skip them through
                            // the preference.
                            if (searchId != -1L && notebookUsn <= searchInfo.localUsn && !ServiceLocator.features().isReleaseBuild()
                                    && !ServiceLocator.features().isBetaBuild()) {
                                bSkipCachedResult = Pref.ABTestSettings.SKIP_CACHED_SEARCH_RESULTS.value();
                                if (bSkipCachedResult) {
                                    LOG.debugWithThrowable("searchInLinkedNotebook(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference",
                                            null);
                                }
                            } else {
                                bSkipCachedResult = false;
                            }
                            // Stored usn 50 with notebook usn 55 needs a fetch, while 50 with 50
                            // does not; with no definition (id -1) a fetch is always needed.
                            searchInfo.needsFetch = bSkipCachedResult || searchInfo.searchId == -1L
                                    || searchInfo.serverUsn > searchInfo.localUsn;
                            return searchInfo;
                        }
                    }).flatMap(new io.reactivex.functions.Function() {
                        @Override
                        public Object apply(Object o2) throws Exception {
                            SearchInfo searchInfo = (SearchInfo) o2;
                            Single result;
                            // The fetch runs on the database scheduler, and an error completes it
                            // empty. MaybeToSingle then emits the same searchInfo, so the chain
                            // continues with the id it already held: an earlier definition's id,
                            // or -1, which ends in no cursor.
                            if (searchInfo.needsFetch) {
                                LinkedNotebookSearchCallable fetch = new LinkedNotebookSearchCallable(OnlineSearchHelper.this, db,
                                        linkedNotebookGuid, searchInfo, searchString, searchInfo.serverUsn);
                                io.reactivex.Maybe fetchMaybe = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(fetch))
                                        .subscribeOn(RxSchedulers.forDatabase(db)).onErrorComplete();
                                result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeToSingle<>(fetchMaybe, searchInfo));
                            } else {
                                LOG.infoWithThrowable("Using cached search results.", null);
                                result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleJust<>(searchInfo));
                            }
                            return result;
                        }
                    }).map(new io.reactivex.functions.Function() {
                        @Override
                        public Object apply(Object o1) throws Exception {
                            SearchInfo searchInfo = (SearchInfo) o1;
                            // After a successful fetch localUsn equals serverUsn, so this holds on
                            // the cached path when the stored usn is above the notebook's, for
                            // example stored 60 with notebook 55, and a sync is requested.
                            if (searchInfo.localUsn > searchInfo.serverUsn) {
                                LOG.infoWithThrowable("Search has notes that are not up to date.  Starting sync", null);
                                SyncService.requestSync(Evernote.getAppContext(), null,
                                        "search notes not upto date," + EvernoteProvider.class.getName());
                            }
                            return searchInfo;
                        }
                    }).subscribeOn(RxSchedulers.forDatabase(db));
            io.reactivex.functions.Function toCursor = new io.reactivex.functions.Function() {
                @Override
                public Object apply(Object o2) throws Exception {
                    SearchInfo searchInfo = (SearchInfo) o2;
                    io.reactivex.Maybe<Cursor> result;
                    // With no definition at all, there is no cursor.
                    if (searchInfo.searchId == -1L) {
                        result = io.reactivex.Maybe.empty();
                    } else {
                        String resultsQuery = "SELECT guid FROM search_results WHERE search_def_id='" + searchInfo.searchId + "'";
                        String selectionPrefix = selection == null ? "" : selection + " AND ";
                        String table = "linked_notes";
                        // Restricts the rows to stored guids, active notes and this linked
                        // notebook, whose guid is escaped as an SQL literal. It also joins
                        // linked_notes to remote_notebooks on notebook_guid.
                        String where = selectionPrefix + "linked_notes.guid IN (" + resultsQuery + ") AND linked_notes.is_active= 1"
                                + " AND linked_notes.notebook_guid=remote_notebooks.notebook_guid"
                                + " AND linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(linkedNotebookGuid);
                        String[] columns = projection;
                        if (columns != null) {
                            NoteQueryHelper.QueryTarget queryTarget = NoteQueryHelper.resolveNoteJoins(null, columns, true);
                            columns = queryTarget.columns;
                            String tables = queryTarget.tables;
                            if (tables != null) {
                                table = tables;
                            }
                        }
                        QueryBuilder.Builder query = (QueryBuilder.Builder) ((QueryBuilder.Builder) ((QueryBuilder.Builder)
                                ((QueryBuilder.Builder) QueryBuilder.from(table).columns(columns)).where(where))
                                .args(selectionArgs)).orderBy(sortOrder);
                        query.groupBy(groupBy);
                        query.limit(limit);
                        // A failed results query gives no cursor rather than an error.
                        result = query.queryCursor(db).onErrorResumeNext(new LinkedCursorFallback()).subscribeOn(RxSchedulers.forDatabase(db));
                    }
                    return result;
                }
            };
            // Equivalent to searchInfoSingle.flatMapMaybe(toCursor). Any remaining error becomes
            // an empty Maybe, so the caller sees no cursor for this notebook.
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFlatMapMaybe<>(searchInfoSingle, toCursor)).onErrorComplete();
        }
    }

    /**
     * State of a cached linked notebook search: the search_definitions row, the usn it was stored with,
     * the notebook's current usn and whether the results must be fetched again.
     */
    private static final class SearchInfo {
        /**
         * Builds a SearchInfo from a search_definitions row: _id and usn become searchId and
         * localUsn. serverUsn and needsFetch are filled in later by the zip in
         * searchInLinkedNotebook.
         */
        static final CursorConverter<SearchInfo> CONVERTER = new CursorConverter<SearchInfo>() {
            @Override
            @Nullable
            public SearchInfo convert(@NonNull Cursor cursor) {
                return new SearchInfo(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("usn")), false, 0);
            }
        };
        /**
         * Holds -1 for the id and both usns, the same values searchInLinkedNotebook uses as its
         * default when no definition matches.
         */
        static final SearchInfo EMPTY = new SearchInfo(-1L, -1, false, -1);
        /**
         * These fields are mutable because one instance travels along the Rx chain: the zip sets
         * serverUsn and needsFetch, and LinkedNotebookSearchCallable sets searchId and localUsn
         * after storing results.
         */
        long searchId;
        int localUsn;
        boolean needsFetch;
        int serverUsn;

        SearchInfo(long searchId, int localUsn, boolean needsFetch, int serverUsn) {
            this.searchId = searchId;
            this.localUsn = localUsn;
            this.needsFetch = needsFetch;
            this.serverUsn = serverUsn;
        }
    }

    /**
     * Fetches a linked notebook's notes matching the search from the server (the business note
     * store for a business notebook, as EvernoteService.getNotebookSession picks) and stores them as
     * the notebook's search_definitions row (at the notebook's usn) with its search_results.
     */
    private static final class LinkedNotebookSearchCallable implements Callable<SearchInfo> {
        private final OnlineSearchHelper helper;
        private final SQLiteDatabase db;
        private final String linkedNotebookGuid;
        private final SearchInfo searchInfo;
        private final String searchString;
        private final int serverUsn;

        LinkedNotebookSearchCallable(OnlineSearchHelper helper, SQLiteDatabase db, String linkedNotebookGuid,
                                     SearchInfo searchInfo, String searchString, int serverUsn) {
            this.helper = helper;
            this.db = db;
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.searchInfo = searchInfo;
            this.searchString = searchString;
            this.serverUsn = serverUsn;
        }

        /**
         * Returns the same SearchInfo it was given, updated with the stored id and usn.
         */
        @Override
        public SearchInfo call() throws Exception {
            String notebookGuid = null;
            // Maps the linked notebook guid to its notebook_guid for the server request; with no
            // matching row it stays null.
            Cursor row = db.query("remote_notebooks", new String[]{"notebook_guid"}, "guid=?",
                    new String[]{linkedNotebookGuid}, null, null, null);
            try {
                if (row != null && row.moveToFirst()) {
                    notebookGuid = row.getString(0);
                }
            } finally {
                if (row != null) {
                    row.close();
                }
            }
            // Whether the notebook is business decides the business flag passed to
            // findNotesMetadata.
            boolean business = helper.account.getProviderCache().isBusinessNotebook(notebookGuid);
            ContentValues values = new ContentValues();
            values.put("grammar", searchString);
            values.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
            // words holds the search string itself, not the server's searched words as in the
            // personal search.
            values.put("words", searchString);
            values.put("linked_notebook_guid", linkedNotebookGuid);
            values.put("usn", Integer.valueOf(serverUsn));
            long searchId = searchInfo.searchId;
            // A stored definition is brought to the new usn and its old results are replaced.
            if (searchId != -1L) {
                String[] idArg = new String[]{String.valueOf(searchId)};
                db.update("search_definitions", values, "_id=?", idArg);
                db.delete("search_results", "search_def_id=?", idArg);
            } else {
                searchId = db.insert("search_definitions", null, values);
            }
            int found = 0;
            int totalNotes;
            // Pages of 200, as the personal online search pages.
            do {
                // Any exception thrown while paging ends the call. The caller then continues with
                // the unchanged searchInfo, while rows written so far stay in the tables.
                NotesMetadataList notes = SearchUtil.findNotesMetadata(helper.account, false,
                        AssembleType.UPDATED.getValue(), found, 200, searchString, notebookGuid, business).blockingGet();
                List<NoteMetadata> notesList = notes.getNotes();
                found += notesList == null ? 0 : notesList.size();
                totalNotes = notes.getTotalNotes();
                if (notesList != null && notesList.size() > 0) {
                    db.beginTransaction();
                    // Unlike the personal paging, an insert error is not caught: finally rolls the
                    // page back and the exception ends the call.
                    try {
                        for (NoteMetadata note : notesList) {
                            values.clear();
                            values.put("search_def_id", Long.valueOf(searchId));
                            values.put("guid", note.getGuid());
                            db.insert("search_results", null, values);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            } while (found < totalNotes && found > 0);
            // Writing back into the shared instance lets the map step and the cursor query use the
            // new id; localUsn equal to serverUsn marks the results as current.
            searchInfo.searchId = searchId;
            searchInfo.localUsn = serverUsn;
            return searchInfo;
        }
    }

    /** Keeps a linked notebook's result only when it has rows, and marks that linked results were found. */
    private static final class LinkedSearchFilter implements io.reactivex.functions.Predicate<Cursor> {
        private final OnlineSearchHelper helper;

        LinkedSearchFilter(OnlineSearchHelper helper) {
            this.helper = helper;
        }

        @Override
        public boolean test(Cursor cursor) {
            // Rejected cursors leave the chain here, so they are closed before returning false.
            if (cursor.getCount() > 0) {
                helper.hasLinkedResults = true;
                return true;
            }
            cursor.close();
            return false;
        }
    }

    /** Logs that a linked notebook's search ran out of its time. */
    private static final class LinkedSearchTimeoutAction implements io.reactivex.functions.Action {
        private final String linkedNotebookGuid;

        LinkedSearchTimeoutAction(String linkedNotebookGuid) {
            this.linkedNotebookGuid = linkedNotebookGuid;
        }

        @Override
        public void run() {
            LOG.infoWithThrowable("srch | linked notebook search timed out::" + linkedNotebookGuid, null);
        }
    }

    /** A linked notebook whose search failed or timed out gives no results. */
    private static final class LinkedSearchFallback implements io.reactivex.functions.Function<Throwable, io.reactivex.MaybeSource<Cursor>> {
        private final String linkedNotebookGuid;

        LinkedSearchFallback(String linkedNotebookGuid) {
            this.linkedNotebookGuid = linkedNotebookGuid;
        }

        /**
         * Returning empty instead of the error keeps the flatMap in searchInLinkedNotebooks, which
         * does not delay errors, from cancelling the other notebooks' searches.
         */
        @Override
        public io.reactivex.MaybeSource<Cursor> apply(Throwable error) {
            LOG.errorWithThrowable("srch | linked notebook search failed::" + linkedNotebookGuid, error);
            return io.reactivex.Maybe.empty();
        }
    }

    /** A failed query of a linked notebook's stored results gives no results. */
    private static final class LinkedCursorFallback implements io.reactivex.functions.Function<Throwable, io.reactivex.MaybeSource<Cursor>> {
        /**
         * The error is logged with its throwable, and this notebook contributes nothing to the
         * merge.
         */
        @Override
        public io.reactivex.MaybeSource<Cursor> apply(Throwable error) {
            LOG.errorWithThrowable("srch | linked notebook results query failed", error);
            return io.reactivex.Maybe.empty();
        }
    }

    /** The online search run next to an offline one: the selection of the server's results, broadcast when they arrive. */
    private static final class OnlineSearchCallable implements Callable<String> {
        private final OnlineSearchHelper helper;
        private final Context context;
        private final String tokenisedSearchStr;
        private final String searchStr;
        private final SQLiteDatabase db;

        /**
         * Captures everything getOnlineSearchResult needs, so the call can run on the database
         * scheduler apart from the thread waiting in searchPersonal.
         */
        OnlineSearchCallable(OnlineSearchHelper helper, Context context, String tokenisedSearchStr, String searchStr, SQLiteDatabase db) {
            this.helper = helper;
            this.context = context;
            this.tokenisedSearchStr = tokenisedSearchStr;
            this.searchStr = searchStr;
            this.db = db;
        }

        @Override
        public String call() {
            // Broadcast, so that screens showing the offline results query again when the server
            // answers after the wait is over.
            return helper.getOnlineSearchResult(context, tokenisedSearchStr, searchStr, true, db);
        }
    }

    /** An online search that failed or outran its wait gives no selection; the offline results stand. */
    private static final class OnlineSearchFallback implements io.reactivex.functions.Function<Throwable, io.reactivex.MaybeSource<String>> {
        /**
         * The empty Maybe makes blockingGet in searchPersonal return null, which leaves the
         * offline cursor in place.
         */
        @Override
        public io.reactivex.MaybeSource<String> apply(Throwable error) {
            LOG.debugWithThrowable("srch | online search gave no results in time", error);
            return io.reactivex.Maybe.empty();
        }
    }

    /**
     * SQL text and its bound arguments, built up piece by piece.
     */
    public static final class SearchQuery {
        /**
         * Starts empty so builders can append with +=; a fresh instance has no SQL at all.
         */
        public String sql = "";
        /**
         * Values in the order their ? placeholders appear in sql. Any builder that adds a part
         * must add that part's values in the same order.
         */
        public ArrayList<String> args = new ArrayList<>();

        /**
         * Copies args into a new array for rawQuery; with no args it returns an empty array.
         */
        public String[] getArgs() {
            String[] ret = new String[args.size()];
            args.toArray(ret);
            return ret;
        }
    }
}
