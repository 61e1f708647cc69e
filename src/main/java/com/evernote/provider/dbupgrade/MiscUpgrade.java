/*
 * Runs data fixes on an account's existing rows instead of rebuilding tables.
 * upgradeAfterMessageSyncSuccessful gates two of them on shared preferences. A pending flag
 * triggers upgradeToVersion_97, which copies note restrictions onto linked notes, and a stored
 * counter below 1 triggers fixIsSameBusiness. Each fix reports an exception and returns false,
 * which leaves its preference unchanged, so it runs again on a later call.
 * recomputeNoteSizesWithLocalValues separately rewrites note and notebook sizes through a database
 * handle the caller supplies.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.publicinterface.Tables;
import com.evernote.util.AppConfig;
import com.evernote.util.ServiceLocator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.TaggedLogger;

import query.CursorConverter;
import query.QueryBuilder;
import query.QueryResult;

public class MiscUpgrade {
    /**
     * Read once when the class loads; it only gates the per-row debug log in fixIsSameBusiness.
     */
    private static final boolean DEBUG = ServiceLocator.features().isDebug();
    private static final int MSG_UPGRADE_VERSION = 1;
    protected static final TaggedLogger LOGGER;

    // Flags identities as same-business when their user appears among the business identities marked so.
    public static boolean fixIsSameBusiness() {
        try {
            AppAccountInfo biz = ServiceLocator.accountManager().getAccount().getAccountInfo();
            // A null account info or a non-business account returns true without querying, so the
            // caller records the fix as done.
            if (biz != null && biz.isBusinessAccount()) {
                Cursor cursor = null;
                Set<Integer> sameBusinessIds = new HashSet<>();
                try {
                    cursor = ServiceLocator.defaultAccount().getProviderFactory().query(Tables.BusinessIdentities.uri, new String[]{"user_id"}, "same_business=1", null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                sameBusinessIds.add(cursor.getInt(0));
                            } while (cursor.moveToNext());
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // An empty set means no business identity is marked same-business, so there is
                    // nothing to copy and the fix counts as complete.
                    if (sameBusinessIds.isEmpty()) {
                        return true;
                    }
                    ContentValues copyFrom = new ContentValues();
                    try {
                        // Only identities not yet marked are read, so running the fix again skips
                        // rows it already set.
                        cursor = ServiceLocator.defaultAccount().getProviderFactory().query(Tables.Identities.uri, new String[]{"user_id"}, "user_id NOT NULL AND same_business=0", null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    int userId = cursor.getInt(0);
                                    if (sameBusinessIds.contains(userId)) {
                                        copyFrom.clear();
                                        copyFrom.put("same_business", true);
                                        int rowsUpdated = ServiceLocator.defaultAccount().getSearchCache().update(Tables.Identities.uri, copyFrom, "user_id=?", new String[]{Long.toString((long) userId)});
                                        if (DEBUG) {
                                            LOGGER.debugWithThrowable("Updated identity, rowsUpdated is " + rowsUpdated, null);
                                        }
                                        // A count other than 1 is logged as an error but does not
                                        // stop the loop or change the result.
                                        if (rowsUpdated != 1) {
                                            LOGGER.errorWithThrowable("Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated, null);
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                            return true;
                        }
                        return true;
                    } catch (Throwable th) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                } catch (Throwable th2) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th2;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            AppConfig.reportHandledException(e);
            LOGGER.errorWithThrowable("error", e);
            return false;
        }
    }

    /**
     * For each notebook guid, every note with that notebook_guid has its size recomputed from its
     * guid and content_length and written back, and the sum goes to the notebook row. Notes of 100
     * and 250 give the notebook 350, and a notebook with no notes gets 0. Notes whose
     * notebook_guid matches no notebook row are not visited.
     */
    public static void recomputeNoteSizesWithLocalValues(SQLiteDatabase db, AbstractAccount account) {
        class NoteMeta {
            String guid;
            long contentLength;
        }
        List<String> notebookGuids = QueryResult.wrap(((QueryBuilder.Builder) QueryBuilder.from("notebooks").columns("guid")).query(db)).toList(CursorConverter.STRING);
        CursorConverter<NoteMeta> noteMetaConverter = new CursorConverter<NoteMeta>() {
            @Override
            @Nullable
            public NoteMeta convert(@NonNull Cursor cursor) {
                NoteMeta noteMetadata = new NoteMeta();
                // Columns are looked up by name on each row, so the converter does not depend on
                // the order in which columns were selected.
                noteMetadata.guid = cursor.getString(cursor.getColumnIndex("guid"));
                noteMetadata.contentLength = cursor.getLong(cursor.getColumnIndex("content_length"));
                return noteMetadata;
            }
        };
        ContentValues cv = new ContentValues();
        for (String notebookGuid : notebookGuids) {
            long notebookSize = 0;
            List<NoteMeta> result = QueryResult.wrap(((QueryBuilder.Builder) ((QueryBuilder.Builder) ((QueryBuilder.Builder) QueryBuilder.from("notes").columns("guid", "content_length")).where("notebook_guid=?")).args(notebookGuid)).query(db)).toList(noteMetaConverter);
            for (NoteMeta meta : result) {
                long local = account.getHelperSet().computeNoteSize(meta.guid, meta.contentLength, db);
                notebookSize += local;
                // The single ContentValues is cleared before every put, so each update writes only
                // the size column.
                cv.clear();
                cv.put("size", local);
                db.update("notes", cv, "guid=?", new String[]{meta.guid});
            }
            cv.clear();
            cv.put("size", notebookSize);
            db.update("notebooks", cv, "guid=?", new String[]{notebookGuid});
        }
    }

    public static void upgradeAfterMessageSyncSuccessful() {
        Context context = Evernote.getAppContext();
        SharedPreferences prefs = PreferenceHelper.getPackagePreferences(context);
        // The && short-circuits, so the fix runs only while the flag is set, and the flag is
        // removed only after a true result. commit writes synchronously before the next check.
        if (prefs.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false) && upgradeToVersion_97()) {
            prefs.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
        }
        // A missing counter reads as 0, so the fix runs until it returns true and 1 is stored.
        if (prefs.getInt("MSG_UPGRADE_VERSION", 0) < 1 && fixIsSameBusiness()) {
            prefs.edit().putInt("MSG_UPGRADE_VERSION", 1).commit();
        }
    }

    public static boolean upgradeToVersion_97() {
        try {
            SQLiteDatabase db = ServiceLocator.accountManager().getAccount().getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            try {
                // The WHERE condition drops LEFT JOIN rows with no matching note, because NULL > 0
                // is not true. Only linked notes whose note has restrictions above 0 get that
                // value copied across by guid.
                c = db.query("linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid", new String[]{"notes.guid", "notes.note_restrictions"}, "notes.note_restrictions>?", new String[]{String.valueOf(0)}, null, null, null);
                ContentValues cv = new ContentValues();
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String guid = c.getString(0);
                            int noteRestrictions = c.getInt(1);
                            cv.clear();
                            cv.put("note_restrictions", noteRestrictions);
                            db.update("linked_notes", cv, "guid=?", new String[]{guid});
                        } while (c.moveToNext());
                    }
                }
                // True is returned even when the cursor is null or empty. The finally closes the
                // cursor on both the success and the exception paths.
                return true;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            AppConfig.reportHandledException(e);
            LOGGER.errorWithThrowable("error", e);
            return false;
        }
    }

    static {
        TaggedLogger TAG = TaggedLogger.forName("MiscUpgrade");
        LOGGER = TAG;
    }
}
