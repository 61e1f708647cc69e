/*
 * Reads notebook lists, counts, sizes and recent contributors for one account from its local
 * SQLite database, and returns each list as a cursor inside a NotebookCounts together with
 * per-kind tallies. The list methods append a sort clause from sortOrder to fixed query strings
 * held in shared builders. They run a count query and a list query, mostly inside one transaction,
 * and for long lists they put a cursor of the most recently ordered notebooks in front with
 * MergeCursor. The builders and argument arrays are instance fields reused across calls, so the
 * methods that use them are synchronized. NotebookInfo carries one notebook entry and can be
 * copied, cleared or round-tripped through a Bundle.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.worker.BuildInfo;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.util.AppConfig;
import com.evernote.util.QueryUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import logging.TaggedLogger;
import reminder.FilterMode;
import sync.NotifyMode;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NotebookDataSource {
    protected static final TaggedLogger logger = TaggedLogger.forName(NotebookDataSource.class.getSimpleName());

    /**
     * Reported through AppConfig.reportHandledException only when loadCombinedNotebooks gets no
     * list cursor at all; its message is the count total computed before the list query.
     */
    private static class CountQueryException extends Exception {
        public CountQueryException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Reported by loadNotebooks when its list query returns no cursor; the message carries the
     * account's business id.
     */
    private static class NotebookQueryException extends Exception {
        public NotebookQueryException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Result of a list, filter or stack call. When a query gives no rows, cursor stays null and
     * the tallies keep their zero defaults, so callers check cursor before reading rows.
     */
    public static class NotebookCounts {
        /**
         * When set, the caller owns it and must close it. With merged true it is a MergeCursor of
         * the recent rows followed by the full list.
         */
        public Cursor cursor;
        /**
         * True only when a recent-notebook cursor was placed in front of the list cursor; total
         * then includes those extra rows.
         */
        public boolean merged;
        /**
         * Number of rows to show. With a merged cursor it is the list count plus the recent rows,
         * so isLast matches the final row of the merged cursor.
         */
        protected int total;
        public int personal;
        public int shared;
        public int business;
        /**
         * Stack name mapped to the number of notebooks in that stack. fillStackCounts fills it
         * only for stack-sorted listings; it stays null when no stack row exists.
         */
        public HashMap<String, Integer> stackCounts;
        /**
         * Sum of all per-stack counts, added up by fillStackCounts.
         */
        public int stackTotal;
        /**
         * Number of distinct stack rows read by fillStackCounts.
         */
        public int stackCount;

        /**
         * Example: with total 10, position 9 is the last row; with total 0 no position matches.
         */
        public boolean isLast(int pos) {
            return pos == total - 1;
        }

        // the first rows are the recent notebooks when the recent list was merged in front
        public boolean isMergedAt(int pos) {
            // The bound 3 matches the LIMIT 3 of the recent queries. When merged is false this is
            // false for every position.
            return merged && pos >= 0 && pos < 3;
        }
    }

    /**
     * Mutable holder for one notebook row plus list state such as expanded, highlight and a
     * pending Disposable. The Bundle keys "1" to "26" are shared by toBundle and fromBundle and
     * must stay in step between the two.
     */
    public static class NotebookInfo {
        public String sourceGuid;
        public String sourceName;
        public int type;
        public int position;
        public String guid;
        public String name;
        public String stack;
        public boolean dirty;
        public String stackName;
        public int noteCount;
        public boolean offline;
        public boolean published;
        public boolean shared;
        public boolean linked;
        public boolean business;
        public int syncMode;
        public boolean pinned;
        public boolean expanded;
        public int rank;
        public boolean cooperation;
        public boolean stacked;
        public boolean readOnly;
        public long updatedAt;
        public long lastAccess;
        public boolean loading;
        /** The "all notes" entry rather than one notebook. */
        public boolean isAllNotes;
        /** Whether the list marks this entry when it scrolls to it. */
        public boolean highlight;
        /** Guid of the workspace the notebook belongs to, if any. */
        public String workspace;
        /**
         * Subscription tied to this entry. reset disposes it if it is still active, but clone does
         * not copy it.
         */
        public Disposable disposable;
        /**
         * Kept non-null: fromBundle and reset fall back to NONE.
         */
        @NonNull
        public NotifyMode notifyMode = NotifyMode.NONE;
        @NonNull
        public FilterMode filterMode = FilterMode.NONE;

        /**
         * Returns null when key "1" (type) or key "20" (position) is absent or zero, so an entry
         * written by toBundle with type or position 0 does not read back. Fields that toBundle
         * does not write (expanded, isAllNotes, highlight, workspace, disposable) keep their
         * defaults.
         */
        public static NotebookInfo fromBundle(Bundle args) {
            // Zero is also the missing-key default, so a type of 0 counts as no entry.
            int type = args.getInt("1", 0);
            if (type == 0) return null;
            NotebookInfo nbi = new NotebookInfo();
            nbi.type = type;
            nbi.guid = args.getString("2");
            nbi.name = args.getString("3");
            nbi.stack = args.getString("4");
            nbi.dirty = args.getBoolean("5");
            nbi.stackName = args.getString("6");
            nbi.noteCount = args.getInt("7");
            nbi.offline = args.getBoolean("8");
            nbi.published = args.getBoolean("9");
            nbi.shared = args.getBoolean("10");
            nbi.linked = args.getBoolean("11");
            nbi.business = args.getBoolean("12");
            nbi.syncMode = args.getInt("13");
            nbi.pinned = args.getBoolean("14");
            // fromValue can yield null for an int it does not know. The fallback to NONE keeps the
            // @NonNull field filled.
            NotifyMode notifyMode = NotifyMode.Companion.fromValue(args.getInt("15"));
            nbi.notifyMode = notifyMode == null ? NotifyMode.NONE : notifyMode;
            nbi.rank = args.getInt("16");
            nbi.cooperation = args.getBoolean("17");
            nbi.stacked = args.getBoolean("18");
            FilterMode filterMode = FilterMode.Companion.fromValue(args.getInt("19"));
            nbi.filterMode = filterMode == null ? FilterMode.NONE : filterMode;
            nbi.updatedAt = args.getLong("22");
            // Read after most other fields; a zero position throws away the partly filled object
            // and returns null.
            int position = args.getInt("20", 0);
            if (position == 0) return null;
            nbi.position = position;
            nbi.readOnly = args.getBoolean("21");
            nbi.lastAccess = args.getLong("23");
            nbi.loading = args.getBoolean("24");
            nbi.sourceGuid = args.getString("25");
            nbi.sourceName = args.getString("26");
            return nbi;
        }

        /**
         * Field-by-field copy of every field except disposable. The clone starts with no
         * subscription, so calling reset on the clone leaves the original's subscription running.
         */
        @Override
        public NotebookInfo clone() {
            NotebookInfo nbi = new NotebookInfo();
            nbi.type = type;
            nbi.guid = guid;
            nbi.name = name;
            nbi.stack = stack;
            nbi.dirty = dirty;
            nbi.stackName = stackName;
            nbi.noteCount = noteCount;
            nbi.offline = offline;
            nbi.published = published;
            nbi.shared = shared;
            nbi.linked = linked;
            nbi.business = business;
            nbi.syncMode = syncMode;
            nbi.pinned = pinned;
            nbi.notifyMode = notifyMode;
            nbi.rank = rank;
            nbi.cooperation = cooperation;
            nbi.stacked = stacked;
            nbi.filterMode = filterMode;
            nbi.position = position;
            nbi.readOnly = readOnly;
            nbi.updatedAt = updatedAt;
            nbi.expanded = expanded;
            nbi.lastAccess = lastAccess;
            nbi.loading = loading;
            nbi.sourceGuid = sourceGuid;
            nbi.sourceName = sourceName;
            nbi.isAllNotes = isAllNotes;
            nbi.highlight = highlight;
            nbi.workspace = workspace;

            return nbi;
        }

        /**
         * Clears the row data so the object can be reused for another row. It keeps type,
         * position, noteCount, isAllNotes, highlight and workspace. lastAccess goes to -1, not 0.
         */
        void reset() {
            guid = null;
            name = null;
            stack = null;
            dirty = false;
            stackName = null;
            offline = false;
            published = false;
            shared = false;
            linked = false;
            business = false;
            expanded = false;
            syncMode = 0;
            pinned = false;
            notifyMode = NotifyMode.NONE;
            rank = 0;
            cooperation = false;
            stacked = false;
            filterMode = FilterMode.NONE;
            readOnly = false;
            updatedAt = 0L;
            lastAccess = -1L;
            loading = false;
            // Disposes only a live subscription. The reference is kept, so a later reset sees it
            // as already disposed and skips it.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            sourceGuid = null;
            sourceName = null;
        }

        /**
         * Writes the fields that fromBundle reads, under the same numeric string keys. NotifyMode
         * and FilterMode are stored as their int values. expanded, isAllNotes, highlight,
         * workspace and disposable are not written.
         */
        public void toBundle(Bundle args) {
            args.putInt("1", type);
            args.putString("2", guid);
            args.putString("3", name);
            args.putString("4", stack);
            args.putBoolean("5", dirty);
            args.putString("6", stackName);
            args.putInt("7", noteCount);
            args.putBoolean("8", offline);
            args.putBoolean("9", published);
            args.putBoolean("10", shared);
            args.putBoolean("11", linked);
            args.putBoolean("12", business);
            args.putInt("13", syncMode);
            args.putBoolean("14", pinned);
            args.putInt("15", notifyMode.getValue());
            args.putInt("16", rank);
            args.putBoolean("17", cooperation);
            args.putBoolean("18", stacked);
            args.putInt("19", filterMode.getValue());
            args.putInt("20", position);
            args.putBoolean("21", readOnly);
            args.putLong("22", updatedAt);
            args.putLong("23", lastAccess);
            args.putBoolean("24", loading);
            args.putString("25", sourceGuid);
            args.putString("26", sourceName);
        }
    }

    /**
     * These builders and arrays are shared by every call on this data source, so each use clears
     * or refills them first.
     */
    private final StringBuilder sortQueryBuilder = new StringBuilder();
    /**
     * Holds the business id for the queries loadNotebooks runs.
     */
    private final String[] singleArgs = new String[1];
    /**
     * Business id in both slots, for combinedListQuery, whose two halves each take one.
     */
    private final String[] doubleArgs = new String[2];
    /**
     * Shared by filterNotebooks and filterPersonalOnlyNotebooks for their count query text.
     */
    private final StringBuilder nameFilterQueryBuilder = new StringBuilder();
    /**
     * Shared by filterNotebooks and filterPersonalOnlyNotebooks for their ordered list query text.
     */
    private final StringBuilder orderedFilterBuilder = new StringBuilder();
    private final StringBuilder businessFilterBuilder = new StringBuilder();
    private final StringBuilder businessOrderBuilder = new StringBuilder();
    private final StringBuilder listQueryBuilder = new StringBuilder();
    /**
     * Business id for allListQuery, allCountQuery and allRecentQuery in loadCombinedNotebooks.
     */
    private final String[] listArgs = new String[1];
    private final StringBuilder stackFilterBuilder = new StringBuilder();

    /**
     * Computed once when the class loads, from the build flavor. It gates the extra logging in the
     * filter methods.
     */
    public static final boolean debugFilters = (BuildInfo.getInstance(Evernote.getAppContext()).isDebugBuild() || BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild());
    /**
     * ANDs a notebook's permissions with the restrictions of its workspace. IFNULL gives -1 (all
     * bits set) when there is no workspace row, so the permissions then pass through unchanged.
     * %NAME% is the table alias that permissionsFor fills in.
     */
    private static final String permissionsTemplate = "(%NAME%.permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = %NAME%.guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";

    /**
     * Takes one parameter, the business id; it counts the remote notebooks stored for that
     * business.
     */
    private static final String businessCountQuery = "SELECT COUNT(*) " +
            "FROM remote_notebooks " +
            "WHERE business_id=? AND business_id IS NOT NULL";

    /**
     * Takes the business id, then a LIKE pattern escaped to match ESCAPE '\\'.
     */
    private static final String businessNameCountQuery = "SELECT COUNT(*) " +
            "FROM remote_notebooks " +
            "WHERE (business_id=? AND business_id IS NOT NULL)  AND share_name LIKE ? ESCAPE '\\'";

    /**
     * Business notebooks as nb_type 3 rows, with the same 26 columns in the same order as the
     * personal and shared queries, so they can be joined by UNION ALL and sorted by the same
     * aliases. Notebooks that back a workspace are left out, and offline is 1 when sync_mode
     * equals NotifyMode.ALL. Takes one parameter, the business id.
     */
    private static final String businessListBase =
            "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode," +
                    "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
                    " AS permissions," +
                    "linked_update_count,notebook_guid," +
                    "dirty,stack, CASE WHEN sync_mode=" + NotifyMode.ALL.getValue() +
                    " THEN 1 ELSE 0 END AS offline," +
                    "published_to_business, 0 as share_nb_ids, 0 as business_id," +
                    "nb_order,subscription_settings," +
                    "name_string_group as strgrp,name_num_val as namenumval," +
                    " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
                    " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
                    " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
                    " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size," +
                    " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
                    "downloaded FROM remote_notebooks lnb WHERE " +
                    "business_id=? AND business_id IS NOT NULL AND " +
                    "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * Ends right after ORDER BY, so loadNotebooks must append a sort clause before running it.
     */
    private static final String businessListQuery = businessListBase + " ORDER BY ";

    /**
     * The same rows as businessListBase narrowed by a LIKE on share_name. Its parameters are the
     * business id, then the pattern.
     */
    private static final String businessNameBase =
            "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode," +
                    "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
                    " AS permissions," +
                    "linked_update_count,notebook_guid," +
                    "dirty,stack, CASE WHEN sync_mode=" + NotifyMode.ALL.getValue() +
                    " THEN 1 ELSE 0 END AS offline," +
                    "published_to_business, 0 as share_nb_ids, 0 as business_id," +
                    "nb_order,subscription_settings," +
                    "name_string_group as strgrp,name_num_val as namenumval," +
                    " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
                    " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
                    " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
                    " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size," +
                    " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
                    "downloaded FROM remote_notebooks lnb WHERE (" +
                    "business_id=? AND business_id IS NOT NULL ) AND share_name LIKE ?  ESCAPE '\\' AND " +
                    "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * Starts with a closing parenthesis. filterNotebooks appends it after nameFilterBase and UNION
     * ALL, so it closes the SELECT * from ( that nameFilterBase opens, and the ORDER BY then sorts
     * the whole union.
     */
    private static final String businessNameOrdered = businessNameBase + " ) ORDER BY ";
    /**
     * The three business notebooks with the highest nb_order. loadNotebooks puts them in front of
     * a long list.
     */
    private static final String businessRecentQuery = businessListBase + " ORDER BY nb_order DESC LIMIT 3";

    /**
     * nb_type 1 rows from the local notebooks table, skipping deleted rows and the cooperation
     * space. Columns with no local meaning are filled with constants so the column order matches
     * the remote queries. Takes no parameters.
     */
    private static final String personalListQuery =
            "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname," +
                    "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid," +
                    "dirty,stack,offline,published,shared_notebook_ids," +
                    "0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings," +
                    "name_string_group as strgrp,name_num_val as namenumval," +
                    " CASE when stack IS NULL THEN name ELSE stack END as stacksort," +
                    " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
                    " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
                    " (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, size, NULL as workspace_guid," +
                    "downloaded FROM notebooks nb  WHERE deleted= 0 AND is_cooperation_space= 0";

    /**
     * nb_type 2 rows: remote notebooks with no business id, or a business id other than the single
     * parameter. uname uses contact and falls back to user_name.
     */
    private static final String sharedListQuery =
            "SELECT 2 as nb_type,share_name as nbname,guid,note_count AS ncount, CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode," +
                    "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
                    " AS permissions," +
                    "linked_update_count,notebook_guid," +
                    "dirty,stack, CASE WHEN sync_mode=" + NotifyMode.ALL.getValue() +
                    " THEN 1 ELSE 0 END AS offline,0 AS published,NULL AS shared_notebook_ids," +
                    "business_id,nb_order AS nb_order, " +
                    "subscription_settings,name_string_group as strgrp,name_num_val as namenumval," +
                    " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
                    " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
                    " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
                    " (SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size, " +
                    " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
                    "downloaded FROM remote_notebooks lnb WHERE business_id IS NULL OR business_id!= ?";

    /**
     * Wrapping the union in SELECT * lets an ORDER BY appended later sort all rows by the aliased
     * columns. UNION ALL takes its column names from the first select, so the halves must line up
     * by position. Takes one parameter, the business id for the shared half.
     */
    private static final String allListQuery = "SELECT * from (" + personalListQuery + " UNION ALL " + sharedListQuery + ")";

    /**
     * Uses the same WHERE as personalListQuery, so the count matches the rows listed.
     */
    private static final String personalCountQuery = "SELECT count(*) " +
            " FROM notebooks WHERE " +
            "deleted= 0 AND " +
            "is_cooperation_space= 0";

    /**
     * Yields two rows, the local count and then the shared count, which loadCombinedNotebooks
     * reads in that order. Takes the business id.
     */
    private static final String allCountQuery = personalCountQuery + " UNION ALL SELECT count(*) " +
            " FROM remote_notebooks WHERE " +
            "business_id IS NULL OR " +
            "business_id!= ?";

    /**
     * One parameter, the escaped name pattern.
     */
    private static final String personalNameCountQuery = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0";

    /**
     * Three parameters in order: pattern, business id, pattern. Yields a personal count row, then
     * a shared count row.
     */
    private static final String nameCountQuery = personalNameCountQuery + " UNION ALL SELECT count(*) " +
            " FROM remote_notebooks WHERE (" +
            "business_id IS NULL OR " +
            "business_id!= ?) AND " +
            "share_name LIKE ? ESCAPE '\\'";

    /**
     * Same rows as personalListQuery, narrowed by a LIKE on name; one parameter, the pattern.
     */
    private static final String personalNameQuery =
            "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname," +
                    "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid," +
                    "dirty,stack,offline,published,shared_notebook_ids," +
                    "0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings," +
                    "name_string_group as strgrp,name_num_val as namenumval," +
                    " CASE when stack IS NULL THEN name ELSE stack END as stacksort," +
                    " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
                    " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
                    " (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, size, NULL as workspace_guid," +
                    "downloaded FROM notebooks nb  WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0";

    /**
     * Opens a subquery that it does not close. Callers append either ) ORDER BY with a sort
     * clause, or a UNION ALL with businessNameOrdered, which closes it. Parameters: pattern,
     * pattern, business id.
     */
    private static final String nameFilterBase = "SELECT * from ( " +
            personalNameQuery +
            " UNION ALL SELECT 2 as nb_type,share_name as nbname," +
            "guid,note_count AS ncount, CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
            " AS permissions," +
            "linked_update_count,notebook_guid," +
            "dirty,stack,0 AS offline,0 AS published,NULL AS shared_notebook_ids," +
            "business_id,nb_order AS nb_order, " +
            "subscription_settings,name_string_group as strgrp,name_num_val as namenumval," +
            " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
            " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
            " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
            " (SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size, " +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE share_name LIKE ? ESCAPE '\\' AND (" +
            "business_id IS NULL OR business_id!= ?) ";

    /**
     * Takes no parameters, as personalListQuery takes none.
     */
    private static final String personalRecentQuery = personalListQuery + " ORDER BY nb_order DESC LIMIT 3";
    /**
     * Takes the business id, like allListQuery; the ORDER BY and LIMIT apply to the whole union.
     */
    private static final String allRecentQuery = allListQuery + " ORDER BY nb_order DESC LIMIT 3";

    /**
     * One row per stack name, with its count and the name, over all remote notebooks whatever
     * their business.
     */
    private static final String remoteStackCountQuery =
            "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack";

    /**
     * Same as remoteStackCountQuery but limited to the business id given as its one parameter.
     */
    private static final String remoteStackCountForBusiness =
            "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL AND business_id=?" + "GROUP BY stack";

    /**
     * Adds the local and remote counts for each stack name. Example: 2 local and 3 remote
     * notebooks in stack Work give one row (5, Work).
     */
    private static final String combinedStackCountQuery = "SELECT sum(total), stack " +
            "FROM (SELECT count(*) AS total, stack FROM notebooks WHERE stack IS NOT NULL GROUP BY stack " +
            "UNION ALL " +
            "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack" +
            ") GROUP BY stack";

    /**
     * Notebooks of one stack whose name matches a pattern, local and remote. A remote row gets
     * nb_type 3 when its business id equals the parameter, else 2. Parameters: stack, pattern,
     * business id, stack, pattern. The outer select is left open so getStackNotebooks can append a
     * WHERE on nb_type and an ORDER BY.
     */
    private static final String stackFilterQuery =
            "SELECT * FROM (SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname," +
                    "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid," +
                    "dirty,stack,offline,published,shared_notebook_ids," +
                    "0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings," +
                    "NULL AS stacksort,NULL AS stackstringgroup,NULL AS stacknumval," +
                    "name_string_group as strgrp,name_num_val as namenumval," +
                    " (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, size, NULL as workspace_guid," +
                    "downloaded FROM notebooks nb  WHERE stack=?  AND name LIKE ? ESCAPE '\\'  AND is_cooperation_space= 0" +
                    " UNION ALL SELECT CASE WHEN business_id =? THEN 3 ELSE 2 END as nb_type,share_name as nbname,guid,note_count AS ncount, CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode," +
                    "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" +
                    " AS permissions," +
                    "linked_update_count,notebook_guid," +
                    "dirty,stack,0 AS offline,0 AS published,NULL AS shared_notebook_ids," +
                    "business_id,nb_order AS nb_order, " +
                    "subscription_settings," +
                    " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort," +
                    " CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup," +
                    " CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval," +
                    "name_string_group as strgrp,name_num_val as namenumval," +
                    " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size, " +
                    " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid) AS workspace_guid, " +
                    "downloaded FROM remote_notebooks lnb  WHERE stack=?  AND share_name LIKE ?  ESCAPE '\\' )";

    /**
     * For one notebook, sums note content lengths and the lengths of the notes' resources.
     * total_size counts everything and size counts only cached data. Both halves filter by the
     * guid, so it takes the guid twice. Example: 100 bytes of content with 40 cached, plus one
     * cached 500-byte resource, give total_size 600 and size 540.
     */
    private static final String notebookSizeQuery = "SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM " +
            "(SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes " +
            "WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid " +
            "UNION ALL " +
            "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes " +
            "INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 " +
            "GROUP BY notebook_guid";
    /**
     * The same sums over the linked tables. Resources are matched by both note guid and linked
     * notebook guid. Takes the guid twice.
     */
    private static final String linkedNotebookSizeQuery = "SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM " +
            "(SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes " +
            "WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid " +
            "UNION ALL " +
            "SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes " +
            "INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid " +
            "WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 " +
            "GROUP BY linked_notebook_guid";

    /**
     * Editors of notes updated after a given time, from linked and local notes with the same guid.
     * Parameters: guid, time, guid, time. UNION removes duplicate (editor, time) pairs only, so
     * one editor can fill several of the 10 newest rows.
     */
    private static final String contributorsQuery =
            "SELECT distinct last_editor_id,updated" +
                    " FROM linked_notes" +
                    " WHERE linked_notebook_guid=?" +
                    " AND updated> ? " +
                    " AND last_editor_id> 0 " +
                    " UNION " +
                    " SELECT distinct last_editor_id,updated" +
                    " FROM notes" +
                    " WHERE notebook_guid=?" +
                    " AND updated> ? " +
                    " AND last_editor_id> 0 " +
                    " ORDER BY 2 DESC" +
                    " LIMIT 10";

    /**
     * The owning user id of a remote notebook, for notes updated after the time whose creator or
     * last editor is 0. Parameters: time, then guid.
     */
    private static final String linkedContributorsQuery =
            "SELECT DISTINCT remote_notebooks.user_id " +
                    "FROM linked_notes,remote_notebooks " +
                    "WHERE linked_notes.linked_notebook_guid = remote_notebooks.guid " +
                    "AND (linked_notes.creator_id = 0 OR linked_notes.last_editor_id = 0) " +
                    "AND linked_notes.updated> ? " +
                    "AND remote_notebooks.guid= ? " +
                    "ORDER BY linked_notes.updated " +
                    "LIMIT 10";

    /**
     * Business rows, then shared rows. It takes the business id twice, once for each half, and
     * ends right after ORDER BY.
     */
    private static final String combinedListQuery = "SELECT * from (" + businessListBase + " UNION ALL " + sharedListQuery + ")  ORDER BY ";

    /**
     * getRecentWindowMillis and getContributors pick between this window and the extended one in
     * the same way.
     */
    private static final long recentWindowMillis = TimeUnit.HOURS.toMillis(1L);
    private static final long extendedWindowMillis = TimeUnit.HOURS.toMillis(48L);

    /**
     * Supplies the database helper, the provider factory and the business and user ids for every
     * query.
     */
    AbstractAccount account;

    /**
     * Holds the account for the life of this object. Every query reads its database and ids
     * through it.
     */
    public NotebookDataSource(@NonNull AbstractAccount account) {
        this.account = account;
    }

    /**
     * Reads a user id from column 0 of each row, skips ids already in the map, and adds a user
     * only when user_profile gives it an avatar URL. An id with no avatar is not stored, so each
     * later row with that id queries the profile again. Example: rows 5, 5, 7, where user 7 has no
     * photo_url, give one entry, for 5.
     */
    private void addAvatarInfos(Cursor cursor, HashMap<Integer, AvatarInfo> avatarInfos, boolean excludeSelf, int id) throws java.io.IOException {
        // A null or empty cursor adds nothing.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int userId = cursor.getInt(0);
                if (!avatarInfos.containsKey(userId)) {
                    AvatarInfo avatarInfo = new AvatarInfo();
                    avatarInfo.userId = userId;
                    readUserProfile(avatarInfo);
                    if (avatarInfo.avatarUrl != null) {
                        // With excludeSelf, only a positive id equal to id is dropped. Example: id
                        // 42 drops user 42, but a user id of 0 is still kept.
                        if (!excludeSelf || (avatarInfo.userId <= 0 || avatarInfo.userId != id)) {
                            avatarInfos.put(avatarInfo.userId, avatarInfo);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /** Fills name, avatar URL and email of the info's user from the user_profile table; they stay null for a user not stored. */
    private void readUserProfile(AvatarInfo avatarInfo) throws java.io.IOException {
        Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT name,photo_url,email FROM user_profile WHERE user_id=?", new String[]{String.valueOf(avatarInfo.userId)});
        try {
            if (c.moveToFirst()) {
                avatarInfo.name = c.getString(0);
                avatarInfo.avatarUrl = c.getString(1);
                avatarInfo.email = c.getString(2);
            }
        } finally {
            // Closes the cursor even when reading a column throws.
            c.close();
        }
    }

    /**
     * Adds one map entry per stack row and adds to stackCount and stackTotal on nbCounts.
     * isBusiness picks a remote-only count; otherwise local and remote counts are combined. On
     * null arguments it logs and returns without changes. It throws when the query gives no
     * cursor.
     */
    private void fillStackCounts(NotebookCounts nbCounts, SQLiteDatabase db, boolean isBusiness) throws Exception {
        if (nbCounts == null || db == null) {
            logger.debugWithThrowable("null arguments, returning", null);
        } else {
            Cursor cursor = null;
            try {
                if (isBusiness) {
                    // Business-only: the account in its legacy business context (not the personal one).
                    if (!account.isPersonal()) {
                        cursor = db.rawQuery(remoteStackCountQuery, null);
                    } else {
                        cursor = db.rawQuery(remoteStackCountForBusiness, new String[]{String.valueOf(account.getInfo().getBusinessId())});
                    }
                } else {
                    cursor = db.rawQuery(combinedStackCountQuery, null);
                }
                if (cursor == null) {
                    throw new RuntimeException("could not get count");
                }
                // With no stack rows, stackCounts stays null and both totals stay unchanged.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    nbCounts.stackCounts = new HashMap<>();
                    do {
                        nbCounts.stackCount += 1;
                        // Example: rows (3, Work) and (2, Home) give stackCount 2, stackTotal 5
                        // and the map {Work=3, Home=2}.
                        int mWorkingCount = cursor.getInt(0);
                        nbCounts.stackTotal += mWorkingCount;
                        nbCounts.stackCounts.put(cursor.getString(1), mWorkingCount);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The same window getContributors uses to pick its since time.
     */
    public static long getRecentWindowMillis() {
        if (Pref.ABTestSettings.EXTENDED_CONTRIBUTOR_WINDOW.value()) {
            return extendedWindowMillis;
        } else {
            return recentWindowMillis;
        }
    }

    /**
     * Example: permissionsFor("nb") yields the template with nb.permissions and nb.guid. The name
     * is pasted into SQL as given.
     */
    public static String permissionsFor(@NonNull String tableName) {
        return permissionsTemplate.replace("%NAME%", tableName);
    }

    /**
     * Maps a sort type to an ORDER BY clause over the aliases shared by the list queries. 1 sorts
     * by name (string group, then numeric value, then upper-cased name), 2 by note count, 3 by
     * owner name, 4 by latest note change, 5 offline first, and 6 and 7 by nb_type ascending or
     * descending, then name. Any other value throws, before any query runs.
     */
    private static String sortOrder(int sortOrderType) {
        switch (sortOrderType) {
            case 1:
                return "strgrp COLLATE LOCALIZED ASC, namenumval ASC"
                        + ", UPPER (nbname) COLLATE LOCALIZED ASC";
            case 2:
                return "ncount DESC";
            case 3:
                return "uname COLLATE LOCALIZED ASC";
            case 4:
                return "last_note_change_date DESC";
            case 5:
                return "offline DESC";
            case 6:
                return "nb_type ASC , nbname ASC ";
            case 7:
                return "nb_type DESC , nbname ASC ";
            default:
                throw new RuntimeException("invalid sort filter");
        }
    }

    /**
     * Lists business notebooks, or business then shared ones when isBusinessOnly, sorted by
     * filterMode. With isStack and type 1 it sorts by stack first and fills the stack counts.
     * Returns counts with no cursor when the list is empty.
     */
    public synchronized NotebookCounts loadNotebooks(int filterMode, boolean includeCount, boolean isStack, boolean isBusinessOnly) throws Exception {
        // The argument arrays are reused on every call, so they are refilled before each
        // query. combinedListQuery needs the business id twice; businessListQuery needs it once.
        singleArgs[0] = String.valueOf(this.account.getInfo().getBusinessId());
        if (isBusinessOnly) {
            doubleArgs[0] = singleArgs[0];
            doubleArgs[1] = singleArgs[0];
        }
        NotebookCounts nbCounts = new NotebookCounts();
        SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
        sortQueryBuilder.setLength(0);
        sortQueryBuilder.append(isBusinessOnly ? combinedListQuery : businessListQuery);
        // Sorts by stack grouping, numeric value and name, then by the notebook's own name, so the
        // notebooks of one stack sit together.
        if (isStack && filterMode == 1) {
            sortQueryBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
        } else {
            sortQueryBuilder.append(sortOrder(filterMode));
        }
        Cursor cursor = null;
        try {
            // Reads run in one transaction so the stack counts, the list and the business count
            // see the same data. endTransaction without setTransactionSuccessful rolls back, which
            // changes nothing since only reads run.
            db.beginTransaction();
            if (isStack && filterMode == 1) {
                fillStackCounts(nbCounts, db, true);
            }
            cursor = db.rawQuery(sortQueryBuilder.toString(), isBusinessOnly ? doubleArgs : singleArgs);
            if (cursor == null) {
                AppConfig.reportHandledException(new NotebookQueryException(String.valueOf(this.account.getInfo().getBusinessId())));
            }
            // An empty list closes the cursor and returns counts with no cursor; any stack counts
            // filled above remain.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return nbCounts;
            }
            nbCounts.total = cursor.getCount();
            // When only business rows are listed, every row is a business notebook.
            int businessCount = nbCounts.total;
            if (isBusinessOnly) {
                // The mixed list has no per-kind tally, so the business count comes from a
                // separate query and shared is the rest. Example: 12 rows with 8 business give
                // business 8 and shared 4.
                businessCount = countQuery(businessCountQuery, singleArgs);
            }
            nbCounts.business = businessCount;
            nbCounts.shared = nbCounts.total - businessCount;
            nbCounts.cursor = cursor;
            nbCounts.merged = false;

            // long lists get the most recent notebooks merged in front
            if (includeCount && nbCounts.total >= 7) {
                Cursor recentCursor = null;
                try {
                    recentCursor = db.rawQuery(businessRecentQuery, singleArgs);
                    // At least two recent rows are needed. A single recent row is closed and not
                    // shown.
                    if (recentCursor != null && recentCursor.moveToFirst() && recentCursor.getCount() > 1) {
                        Cursor[] cursors = new Cursor[]{recentCursor, nbCounts.cursor};
                        // The MergeCursor now owns both cursors, and closing it closes both.
                        nbCounts.cursor = new MergeCursor(cursors);
                        int mCount = recentCursor.getCount();
                        // Example: 12 list rows plus 3 recent rows give total 15 and merged true.
                        nbCounts.total += mCount;
                        nbCounts.merged = true;
                    } else if (recentCursor != null) {
                        recentCursor.close();
                    }
                } catch (Throwable e) {
                    logger.errorWithThrowable("", e);
                    if (recentCursor != null) {
                        recentCursor.close();
                    }
                }
            }
            return nbCounts;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns zero without a query for a user who is not a business user.
     */
    public synchronized int countBusinessNotebooks() throws Exception {
        return this.account.getInfo().isBusinessUser() ? countQuery(businessCountQuery, new String[]{String.valueOf(this.account.getInfo().getBusinessId())}) : 0;
    }

    /**
     * Each subscription queries the notebooks provider for the row flagged as the cooperation
     * space and emits the requested column's value. It emits an empty string when there is no such
     * row or the query throws, then completes. Exceptions are logged and do not reach onError.
     */
    public Observable<String> getCooperationSpaceGuid(String guidColumn) {
        ObservableOnSubscribe<String> onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String guid = "";
                Cursor cursor = null;
                try {
                    cursor = NotebookDataSource.this.account.getProviderFactory().query(ProviderContract.Notebooks.CONTENT_URI, new String[]{guidColumn}, "is_cooperation_space=?", new String[]{String.valueOf(1)}, null);
                    // Only the first matching row is read.
                    if (cursor != null && cursor.moveToNext()) {
                        guid = cursor.getString(cursor.getColumnIndex(guidColumn));
                    }
                } catch (Exception e) {
                    logger.debugWithThrowable("getCooperationSpaceNotebookGuid():: get an exception " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                emitter.onNext(guid);
                emitter.onComplete();
            }
        };
        // The same as Observable.create: the query runs on the subscribing thread unless
        // subscribeOn is applied.
        return RxJavaPlugins.onAssembly(new ObservableCreate<>(onSubscribe));
    }

    /**
     * Business notebooks whose share name matches userInput, sorted by filterMode. The input is
     * LIKE-escaped and trimmed, then wrapped in % for a contains match unless dontAddPercents is
     * set, in which case the whole name must match. Example: " Pro " becomes "%Pro%" and matches
     * "My Projects".
     */
    public synchronized NotebookCounts filterBusinessNotebooks(String userInput, int filterMode, boolean dontAddPercents) throws Exception {
        String str = QueryUtils.escapeLikePattern(userInput).trim();
        String data = dontAddPercents ? str : ("%" + str + "%");
        String[] args = new String[]{String.valueOf(this.account.getInfo().getBusinessId()), data};
        String[] orderArgs = new String[]{String.valueOf(this.account.getInfo().getBusinessId()), data};
        NotebookCounts nbCounts = new NotebookCounts();
        SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
        businessFilterBuilder.setLength(0);
        businessFilterBuilder.append(businessNameCountQuery);
        businessOrderBuilder.setLength(0);
        businessOrderBuilder.append(businessNameBase).append(" ORDER BY ").append(sortOrder(filterMode));
        Cursor countCursor = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            countCursor = db.rawQuery(businessFilterBuilder.toString(), args);
            // With no count row it returns empty counts without running the list query.
            if (countCursor == null || !countCursor.moveToFirst()) {
                return nbCounts;
            }
            int bcount = 0;
            // Adds up every count row, which for businessNameCountQuery is the single business
            // count.
            do {
                bcount += countCursor.getInt(0);
            } while (countCursor.moveToNext());
            cursor = db.rawQuery(businessOrderBuilder.toString(), orderArgs);
            // Counts are set only when the list has rows. An empty list is closed and leaves
            // zeros.
            if (cursor != null && cursor.moveToFirst()) {
                nbCounts.business = bcount;
                nbCounts.total = bcount;
                nbCounts.cursor = cursor;
                if (debugFilters) {
                    logger.debugWithThrowable("getFilterBusinessNotebooks text =" + str, null);
                    logger.debugWithThrowable("getFilterBusinessNotebooks biz =" + bcount, null);
                    logger.debugWithThrowable("getFilterBusinessNotebooks total count =" + bcount, null);
                    logger.debugWithThrowable("getFilterBusinessNotebooks cursor total count =" + nbCounts.cursor.getCount(), null);
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return nbCounts;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        } finally {
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Matches userInput against personal and shared notebook names, and against business ones too
     * when stack is set. Each argument array is sized to its placeholders: 3 for nameCountQuery or
     * nameFilterBase, 5 when the business count or business list is appended, which adds the
     * business id and the pattern.
     */
    public synchronized NotebookCounts filterNotebooks(String userInput, int filterMode, boolean stack, boolean dontAddPercents) throws Exception {
        String[] args;
        String[] orderArgs;
        if (stack) {
            orderArgs = new String[5];
            args = new String[5];
        } else {
            orderArgs = new String[3];
            args = new String[3];
        }
        String str = QueryUtils.escapeLikePattern(userInput).trim();
        String data = dontAddPercents ? str : ("%" + str + "%");
        // Order follows nameCountQuery: pattern, business id, pattern.
        args[0] = data;
        args[1] = String.valueOf(this.account.getInfo().getBusinessId());
        args[2] = data;
        orderArgs[0] = data;
        // The pattern comes twice, once for each half of nameFilterBase, before its business id.
        orderArgs[1] = orderArgs[0];
        orderArgs[2] = String.valueOf(this.account.getInfo().getBusinessId());
        if (stack) {
            // businessNameCountQuery and businessNameOrdered both take the business id, then the
            // pattern, after the first three.
            args[3] = String.valueOf(this.account.getInfo().getBusinessId());
            args[4] = data;
            orderArgs[3] = String.valueOf(this.account.getInfo().getBusinessId());
            orderArgs[4] = data;
        }
        NotebookCounts nbCounts = new NotebookCounts();
        SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();

        nameFilterQueryBuilder.setLength(0);
        nameFilterQueryBuilder.append(nameCountQuery);
        // The business count row comes third, which the row loop below relies on.
        if (stack) {
            nameFilterQueryBuilder.append(" UNION ALL ");
            nameFilterQueryBuilder.append(businessNameCountQuery);
        }
        orderedFilterBuilder.setLength(0);
        orderedFilterBuilder.append(nameFilterBase);
        if (stack) {
            // Here the ORDER BY is part of businessNameOrdered's tail and sorts the whole union.
            orderedFilterBuilder
                    .append(" UNION ALL ")
                    .append(businessNameOrdered)
                    .append(sortOrder(filterMode));
        } else {
            // The closing parenthesis closes the subquery that nameFilterBase opens.
            orderedFilterBuilder.append(" ) ORDER BY ")
                                .append(sortOrder(filterMode));
        }

        Cursor countCursor = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            countCursor = db.rawQuery(nameFilterQueryBuilder.toString(), args);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return nbCounts;
            }
            // rows of the count query: personal, shared, then business
            int total = 0;
            int row = 0;
            int personal = 0;
            int shared = 0;
            int business = 0;
            do {
                total += countCursor.getInt(0);
                // Example: count rows 4, 2 and 5 give personal 4, shared 2, business 5 and total
                // 11.
                if (row == 0) {
                    personal = countCursor.getInt(0);
                } else if (row == 1) {
                    shared = countCursor.getInt(0);
                } else {
                    business = countCursor.getInt(0);
                }
                row++;
            } while (countCursor.moveToNext());
            cursor = db.rawQuery(orderedFilterBuilder.toString(), orderArgs);
            if (cursor != null && cursor.moveToFirst()) {
                nbCounts.personal = personal;
                nbCounts.shared = shared;
                nbCounts.business = business;
                nbCounts.total = total;
                nbCounts.cursor = cursor;
                if (debugFilters) {
                    logger.debugWithThrowable("getFilter text =" + str, null);
                    logger.debugWithThrowable("getFilter pers =" + personal, null);
                    logger.debugWithThrowable("getFilter shared =" + shared, null);
                    logger.debugWithThrowable("getFilter biz =" + business, null);
                    logger.debugWithThrowable("getFilter total count =" + total, null);
                    logger.debugWithThrowable("cursor total count =" + nbCounts.cursor.getCount(), null);
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return nbCounts;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        } finally {
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Local notebooks only, always a contains match. Unlike the other filters it runs without a
     * transaction.
     */
    public synchronized NotebookCounts filterPersonalOnlyNotebooks(String userInput, int filterMode) throws Exception {
        String str = QueryUtils.escapeLikePattern(userInput).trim();
        String[] args = new String[]{"%" + str + "%"};
        String[] orderArgs = new String[]{"%" + str + "%"};
        NotebookCounts nbCounts = new NotebookCounts();
        SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
        nameFilterQueryBuilder.setLength(0);
        nameFilterQueryBuilder.append(personalNameCountQuery);
        orderedFilterBuilder.setLength(0);
        orderedFilterBuilder.append(personalNameQuery)
                            .append(" ORDER BY ")
                            .append(sortOrder(filterMode));
        Cursor countCursor = null;
        Cursor cursor = null;
        try {
            countCursor = db.rawQuery(nameFilterQueryBuilder.toString(), args);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return nbCounts;
            }
            // personalNameCountQuery yields one row, so the sum is the local count.
            int personal = 0;
            do {
                personal += countCursor.getInt(0);
            } while (countCursor.moveToNext());
            cursor = db.rawQuery(orderedFilterBuilder.toString(), orderArgs);
            if (cursor != null && cursor.moveToFirst()) {
                nbCounts.personal = personal;
                nbCounts.total = personal;
                nbCounts.cursor = cursor;
                if (debugFilters) {
                    logger.debugWithThrowable("getFilterPersonalOnlyNotebooks text =" + str, null);
                    logger.debugWithThrowable("getFilterPersonalOnlyNotebooks pers =" + personal, null);
                    logger.debugWithThrowable("getFilterPersonalOnlyNotebooks total count =" + personal, null);
                    logger.debugWithThrowable("cursor total count =" + nbCounts.cursor.getCount(), null);
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return nbCounts;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Returns column 0 of the first row, or 0 when there is no row or no cursor. When a query
     * yields several rows, as allCountQuery does, only the first row's value is returned.
     */
    public synchronized int countQuery(String query, String[] args) throws Exception {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        try {
            cursor = db.rawQuery(query, args);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Returns total_size, which counts cached and uncached data alike. It reads the linked tables
     * when isBusiness and the local ones otherwise. Any exception or missing row gives 0, and the
     * guid fills both placeholders.
     */
    public synchronized long getNotebookSize(String nbGuid, boolean isBusiness) {
        Cursor cursor = null;
        String[] args = new String[]{nbGuid, nbGuid};
        try {
            SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
            if (isBusiness) {
                cursor = db.rawQuery(linkedNotebookSizeQuery, args);
            } else {
                cursor = db.rawQuery(notebookSizeQuery, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        } catch (Exception e) {
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * When isBusiness is set it lists local notebooks only (personalListQuery and
     * personalCountQuery) with no parameters. Otherwise it lists local plus shared notebooks
     * through allListQuery, with the business id as the one parameter. Tallies come from the count
     * query, not the cursor.
     */
    public synchronized NotebookCounts loadCombinedNotebooks(int filterMode,
                                                             boolean includeCount,
                                                             boolean isStack,
                                                             boolean isBusiness) throws Exception {
        // Reuses the shared listArgs array, so it depends on the method being synchronized.
        String[] orderArgs = listArgs;
        orderArgs[0] = String.valueOf(this.account.getInfo().getBusinessId());
        NotebookCounts nbCounts = new NotebookCounts();
        SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();

        listQueryBuilder.setLength(0);
        listQueryBuilder.append(isBusiness ? personalListQuery : allListQuery);
        listQueryBuilder.append(" ORDER BY ");
        if (isStack && filterMode == 1) {
            listQueryBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
        } else {
            listQueryBuilder.append(sortOrder(filterMode));
        }

        Cursor countCursor = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            if (isStack && filterMode == 1) {
                fillStackCounts(nbCounts, db, false);
            }

            long start = System.currentTimeMillis();
            // A missing count row is treated as an error rather than an empty list.
            countCursor = db.rawQuery(isBusiness ? personalCountQuery : allCountQuery, isBusiness ? null : orderArgs);
            if (countCursor == null || !countCursor.moveToFirst()) {
                throw new RuntimeException("could not get count");
            }

            // first row counts personal notebooks, the following rows shared ones
            int total = 0;
            boolean first = true;
            do {
                // Example: count rows 5 and 3 give personal 5, shared 3 and total 8.
                total += countCursor.getInt(0);
                if (first) {
                    nbCounts.personal = countCursor.getInt(0);
                    first = false;
                } else {
                    nbCounts.shared = countCursor.getInt(0);
                }
            } while (countCursor.moveToNext());
            logger.debugWithThrowable("mPersonalNBCount = " + nbCounts.personal + " mSharedNBCount = " + nbCounts.shared, null);
            logger.debugWithThrowable("query-pers count =" + total + " time =" + (System.currentTimeMillis() - start), null);

            // listArgs and orderArgs are the same array holding the business id.
            cursor = db.rawQuery(listQueryBuilder.toString(), isBusiness ? null : listArgs);
            if (cursor != null && cursor.moveToFirst()) {
                nbCounts.total = total;
                nbCounts.cursor = cursor;
                nbCounts.merged = false;
                // With the total of 8 from the example and includeCount set, up to three recent
                // rows are put in front, raising total to 11.
                if (includeCount && total >= 7) {
                    Cursor recentCursor = null;
                    try {
                        recentCursor = db.rawQuery(isBusiness ? personalRecentQuery : allRecentQuery, isBusiness ? null : listArgs);
                        if (recentCursor != null && recentCursor.moveToFirst() && recentCursor.getCount() > 1) {
                            Cursor[] cursors = new Cursor[]{recentCursor, nbCounts.cursor};
                            nbCounts.cursor = new MergeCursor(cursors);
                            nbCounts.total += recentCursor.getCount();
                            nbCounts.merged = true;
                        } else if (recentCursor != null) {
                            recentCursor.close();
                        }
                    } catch (Throwable e) {
                        logger.errorWithThrowable("", e);
                        if (recentCursor != null) {
                            recentCursor.close();
                        }
                    }
                }
            } else if (cursor != null) {
                // An empty cursor is only closed; a missing cursor is reported with the computed
                // total. Either way the counts come back with no cursor.
                cursor.close();
            } else {
                AppConfig.reportHandledException(new CountQueryException(Integer.toString(total)));
            }
            return nbCounts;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        } finally {
            db.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    public synchronized int countNotebooks(boolean isBusiness) throws Exception {
        // The same query choice as loadCombinedNotebooks. Through countQuery only the first row,
        // the local count, is returned.
        return countQuery(isBusiness ? personalCountQuery : allCountQuery, isBusiness ? null : new String[]{String.valueOf(this.account.getInfo().getBusinessId())});
    }

    /** Three made-up contributors, shown when the TEST_CONTRIBUTORS test setting is on. */
    private static HashMap<Integer, AvatarInfo> testContributors() {
        HashMap<Integer, AvatarInfo> contributors = new HashMap<>();
        for (int i = 1; i <= 3; i++) {
            AvatarInfo info = new AvatarInfo();
            info.userId = i;
            info.name = "Test contributor " + i;
            info.email = "contributor" + i + "@example.com";
            contributors.put(i, info);
        }
        return contributors;
    }

    /**
     * Keyed by user id. Editors from contributorsQuery are added first, then owners from
     * linkedContributorsQuery, so an id already found keeps its first AvatarInfo. checkName turns
     * on dropping the current user. Any failure is rethrown unchecked after both cursors are
     * closed.
     */
    public HashMap getContributors(String guid, boolean checkName) {
        if (Pref.ABTestSettings.TEST_CONTRIBUTORS.value()) {
            return testContributors();
        }
        HashMap<Integer, AvatarInfo> contributors = new HashMap<>();
        // only show recent contributors: 1 hour by default, 48 hours with the extended window
        long since = System.currentTimeMillis() - (Pref.ABTestSettings.EXTENDED_CONTRIBUTOR_WINDOW.value().booleanValue() ? extendedWindowMillis : recentWindowMillis);
        // Narrowed to int to compare with the user ids read from the cursors.
        int myId = (int) this.account.getInfo().getUserId();
        Cursor ownerCursor = null;
        Cursor shareCursor = null;

        try {
            SQLiteDatabase db = this.account.getDatabaseHelper().getReadableDatabase();
            // Order follows contributorsQuery: guid and time for the linked half, then for the
            // local half.
            String[] args = new String[]{guid, Long.toString(since), guid, Long.toString(since)};
            ownerCursor = db.rawQuery(contributorsQuery, args);
            addAvatarInfos(ownerCursor, contributors, checkName, myId);
            // linkedContributorsQuery takes the time first, then the guid.
            String[] shared_args = new String[]{Long.toString(since), guid};
            shareCursor = db.rawQuery(linkedContributorsQuery, shared_args);
            addAvatarInfos(shareCursor, contributors, checkName, myId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (ownerCursor != null) ownerCursor.close();
            if (shareCursor != null) shareCursor.close();
        }
        return contributors;
    }

    /**
     * Lists one stack's notebooks whose names match userInput. It keeps only business rows
     * (nb_type 3) when a business is logged in and only the others otherwise, then walks every row
     * to tally the kinds. The cursor is returned on its first row.
     */
    @NonNull
    public synchronized NotebookCounts getStackNotebooks(int sortFilterType, String stackName, String userInput) throws Exception {
        NotebookCounts nbCounts = new NotebookCounts();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Cursor cursor = null;
        try {
            // A null input becomes %%, which matches every non-null name.
            String data = "%" + QueryUtils.escapeLikePattern(userInput == null ? "" : userInput).trim() + "%";
            stackFilterBuilder.setLength(0);
            stackFilterBuilder.append(stackFilterQuery);
            if (account.isBusinessLoggedIn()) {
                stackFilterBuilder.append(" WHERE nb_type=3");
            } else {
                stackFilterBuilder.append(" WHERE nb_type!=3");
            }
            cursor = db.rawQuery(stackFilterBuilder.append(" ORDER BY ").append(sortOrder(sortFilterType)).toString(),
                    new String[]{stackName, data, String.valueOf(account.getInfo().getBusinessId()), stackName, data});
            if (cursor != null && cursor.moveToFirst()) {
                nbCounts.total = cursor.getCount();
                nbCounts.cursor = cursor;
                nbCounts.merged = false;
                for (int i = 0; i < nbCounts.total; i++) {
                    cursor.moveToPosition(i);
                    // Example: rows of types 1, 1 and 2 give personal 2 and shared 1. Any other
                    // type is not counted.
                    switch (cursor.getInt(cursor.getColumnIndex("nb_type"))) {
                        case 1:
                            nbCounts.personal += 1;
                            break;
                        case 2:
                            nbCounts.shared += 1;
                            break;
                        case 3:
                            nbCounts.business += 1;
                            break;
                    }
                }
                // The tally loop moved the cursor, so it is put back on the first row before being
                // returned.
                cursor.moveToFirst();
                logger.debugWithThrowable("getStack total count =" + nbCounts.total, null);
                return nbCounts;
            }
            if (cursor != null) {
                cursor.close();
            }
            return nbCounts;
        } catch (Exception e) {
            // Closes the cursor before rethrowing, as the other list methods do.
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }
}
