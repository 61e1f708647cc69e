package com.evernote.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.SyncConnection;
import com.evernote.provider.SearchHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;
import logging.TaggedLogger;
import notestore.NotesMetadataList;
import notestore.TypeAheadResult;
import search.SearchType;

/**
 * Search helpers shared by the search screens and the search provider: the tokenised form of a
 * search, the offline search setting and the context suggestion queries.
 */
public final class SearchUtil {

    private static final TaggedLogger LOG = TaggedLogger.forName("SearchUtil");

    private SearchUtil() {
    }

    /** The search as it is stored and sent: trimmed, with runs of white space made one space. */
    public static String tokenize(String searchString) {
        return searchString == null ? "" : searchString.trim().replaceAll("\\s+", " ");
    }

    /**
     * Whether a search's results change with the date alone (relative dates such as
     * created:day-1 or updated:week), so that its stored results are never reused.
     */
    public static boolean isTemporarySearch(String searchString) {
        // Reading chosen: "temporary" = a search with a relative date term.
        return searchString != null && searchString.matches("(?is).*:(day|week|month|year)\\b.*");
    }

    /**
     * One page (maxNotes from offset) of the server's notes matching words, sorted by order, in
     * notebookGuid when given, from the business note store when business (asked when the Single runs),
     * over the account's note store connection as RelatedNotesQuery asks for related notes.
     */
    public static Single<NotesMetadataList> findNotesMetadata(final AbstractAccount account, final boolean ascending,
                                                              final int order, final int offset, final int maxNotes,
                                                              final String words, final String notebookGuid,
                                                              final boolean business) {
        return Single.fromCallable(() -> {
            NoteStoreClient client = noteStore(account, business);
            SyncConnection conn = client.getSyncConnection();
            try {
                return conn.getClient().findNotesMetadata(client.getAuthenticationToken(), words, notebookGuid,
                        order, ascending, offset, maxNotes);
            } finally {
                conn.close();
            }
        });
    }

    /**
     * The server's suggestions for the typed searchString, within notebookGuid and grammar when
     * given; null when the server could not be asked (the search provider treats null as none).
     */
    public static TypeAheadResult findTypeAheadSuggestions(AbstractAccount account, String searchString,
                                                           String notebookGuid, String grammar, boolean business) {
        SyncConnection conn = null;
        try {
            NoteStoreClient client = noteStore(account, business);
            conn = client.getSyncConnection();
            return conn.getClient().findTypeAheadSuggestions(client.getAuthenticationToken(), searchString, notebookGuid,
                    grammar);
        } catch (Exception e) {
            LOG.errorWithThrowable("findTypeAheadSuggestions()::error=", e);
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /** The account's note store, or its business's when business. */
    private static NoteStoreClient noteStore(AbstractAccount account, boolean business) {
        Context context = Evernote.getAppContext();
        NoteStoreClient client = EvernoteService.getSession(context, account.getAccountInfo());
        return business ? client.getBusinessSession(context) : client;
    }

    /** The offline search setting (package preferences, ENABLE_OFFLINE_SEARCH, as the database upgrade sets it). */
    public static boolean isOfflineSearchEnabled() {
        return PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).getBoolean("ENABLE_OFFLINE_SEARCH", false);
    }

    /**
     * The suggestion rows (type, name, query, is_business) for a search within a context (a
     * notebook): the stored server suggestions for it, then the titles of the matching notes of
     * the personal, business (isBusiness) or linked (isLinked) notes, in the notebooks and tags that
     * grammar names (notebook:"name", tag:"name"). With append, the query is the whole statement
     * and is ordered by type. The stored server suggestions are keyed by search string and notebook.
     */
    public static SearchHelper.SearchQuery buildContextSuggestionQuery(AbstractAccount account, String searchString,
                                                                       String notebookGuid, String grammar,
                                                                       boolean isBusiness, boolean isLinked, boolean append) {
        SearchHelper.SearchQuery searchQuery = new SearchHelper.SearchQuery();
        String escaped = QueryUtils.escapeLikePattern(searchString);
        int businessFlag = isBusiness ? 1 : 0;
        boolean inNotebook = !TextUtils.isEmpty(notebookGuid);
        // Stored as the suggestion fetch stores them: words is the notebook guid for notebook
        // suggestions, else the search string.
        String sql = "SELECT 0 AS type, guid AS name, guid AS query, " + businessFlag + " AS is_business FROM search_results"
                + " LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id"
                + " WHERE type = ? AND grammar = ? AND words = ? AND is_business = ?";
        searchQuery.args.add(String.valueOf((inNotebook ? SearchType.CONTEXT_NOTEBOOK_SEARCH : SearchType.TYPE_AHEAD).getValue()));
        searchQuery.args.add(searchString);
        searchQuery.args.add(inNotebook ? notebookGuid : searchString);
        searchQuery.args.add(String.valueOf(businessFlag));
        String notes;
        if (isBusiness || isLinked) {
            notes = " UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " + businessFlag
                    + " AS is_business FROM linked_notes JOIN remote_notebooks"
                    + " ON linked_notes.linked_notebook_guid = remote_notebooks.guid"
                    + " WHERE linked_notes.title LIKE ? ESCAPE '\\' AND linked_notes.is_active = 1"
                    + " AND remote_notebooks.business_id IS " + (isBusiness ? "NOT NULL" : "NULL")
                    + (inNotebook ? " AND linked_notes.notebook_guid = ?" : "");
        } else {
            notes = " UNION SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes"
                    + " WHERE title LIKE ? ESCAPE '\\' AND is_active = 1"
                    + (inNotebook ? " AND notebook_guid = ?" : "");
        }
        searchQuery.args.add("%" + escaped + "%");
        if (inNotebook) {
            searchQuery.args.add(notebookGuid);
        }
        // The grammar's notebook:"name" and tag:"name" terms (a refined search's) narrow the notes.
        Matcher term = Pattern.compile("(notebook|tag):\"([^\"]+)\"").matcher(grammar == null ? "" : grammar);
        while (term.find()) {
            boolean byNotebook = "notebook".equals(term.group(1));
            if (isBusiness || isLinked) {
                notes += byNotebook ? " AND linked_notes.linked_notebook_guid IN (SELECT guid FROM remote_notebooks WHERE share_name = ?)"
                        : " AND linked_notes.guid IN (SELECT note_guid FROM linked_note_tag JOIN linked_tags_table"
                        + " ON linked_tags_table.guid = linked_note_tag.tag_guid WHERE linked_tags_table.name = ?)";
            } else {
                notes += byNotebook ? " AND notebook_guid IN (SELECT guid FROM notebooks WHERE name = ?)"
                        : " AND guid IN (SELECT note_guid FROM note_tag JOIN tags_table ON tags_table.guid = note_tag.tag_guid"
                        + " WHERE tags_table.name = ?)";
            }
            searchQuery.args.add(term.group(2));
        }
        searchQuery.sql = sql + notes + (append ? " ORDER BY type ASC" : "");
        return searchQuery;
    }
}
