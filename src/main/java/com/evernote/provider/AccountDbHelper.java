/*
 * Opens, creates and migrates the SQLite database that holds one account's local data.
 * getInstance2 checks the SD card state and the stored database path, repairs an unusable path
 * through handleDatabaseCorruption, and builds a helper for the path that getDbFilePath picks. On
 * the first getWritableDatabase call, SQLiteOpenHelper runs onCreate for a new file or onUpgrade
 * for an older schema version, and getWritableDatabaseOrRecover wraps that open with reporting and
 * repair. The account info's database path and internal-storage flag are the state shared by these
 * steps: onCreate records them, while the repair and failure paths clear them. onUpgrade applies
 * version-gated steps in ascending order and hands versions from 85 on to a separate upgrade
 * helper.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import attributes.AttribMapType;
import attributes.RecognitionType;
import breadcrumbs.BreadcrumbLogger;
import broadcast.Broadcaster;
import cache.CacheTableUpgrade;
import material.cache.LibraryDataTableUpgrade;
import encoding.Base64Codec;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.offlineSearch.OfflineSearchMimeTypes;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.TaskNoteTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.OfflineSearchUtils;
import com.evernote.util.PromoUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.websocket.db.WebSocketTableCreator;

import app.cooperation.SpaceMemberTableUpgrade;
import app.cooperation.SpaceNoteTableUpgrade;
import app.cooperation.SpaceNotebookTableUpgrade;
import app.cooperation.SpaceTableUpgrade;
import errors.DbFileException;
import sync.NotifyMode;
import logging.TaggedLogger;
import lombok.SneakyThrows;
import sdcard.SdCardPathChecker;
import stickers.StickerId;
import storage.SdCardDialogs;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Provides access to a local database. Provides support for database management
 * when needed. Always use {@link #getInstance2(android.content.Context, com.evernote.client.AbstractAccount)} to get the db helper, <b>never</b> make it.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    /**
     * Written as the shortcuts flags value by the version-61 step in onUpgrade, right after the
     * shortcuts tables are dropped and recreated empty.
     */
    public static final int DEFAULT_FLAG = 0;

    static final TaggedLogger LOG = TaggedLogger.forClass(AccountDbHelper.class);

    /**
     * Always the application context taken from the constructor argument. onUpgrade uses it for
     * preferences and strings, and the open and recovery code use it for broadcasts, so no
     * shorter-lived context is kept by the helper.
     */
    @NonNull
    private final Context appContext;

    /**
     * Account that owns this database file. Its validity is checked before create, upgrade and
     * open. Its account info holds the database path and storage flag that the static helpers
     * read, set and clear.
     */
    @NonNull
    final AbstractAccount account;

    /**
     * Creates the sticker table when it is missing and inserts one row per entry of
     * StickerDefaults.STICKER_IDS. Precondition: the table must not already hold any of those
     * sticker ids, because sticker_id is the primary key and the plain INSERT would then fail.
     * onCreate and the version-60 step call it on the real table. The version-79 step calls it on
     * a fresh temp table and empties it before copying. The tag count at the end only chooses
     * which log line is written.
     */
    private static void createSmartTagsTable(SQLiteDatabase db, String smartTagsTableName) throws SQLException {
        LOG.infoWithThrowable("createSmartTagsTable", null);
        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE IF NOT EXISTS ").append(smartTagsTableName).append(" (");
        s.append("sticker_id").append(" INTEGER NOT NULL PRIMARY KEY,");
        s.append("tag_guid").append(" VARCHAR(36),");
        s.append("notebook_guid").append(" VARCHAR(36),");
        s.append("tag_linked").append(" INTEGER,");
        s.append("notebook_linked").append(" INTEGER,");
        s.append("notebook_business").append(" INTEGER");
        s.append(");");
        db.execSQL(s.toString());

        // Each default sticker gets a row with a NULL tag and notebook and all three link flags at
        // 0. seedSmartTags later fills tag_guid by position and fills notebook_guid where it is
        // still NULL.
        for (int i = 0; i < SmartNotebookSettingsActivity.StickerDefaults.STICKER_IDS.length; i++) {
            s = new StringBuilder();
            s.append("INSERT INTO ").append(smartTagsTableName).append(" VALUES ( ");
            s.append(SmartNotebookSettingsActivity.StickerDefaults.STICKER_IDS[i]).append(" , ");
            s.append("NULL,NULL,0,0,0 );");
            db.execSQL(s.toString());
        }

        boolean hasTags = false;
        Cursor c = null;
        try {
            // Requires tags_table to exist. onCreate creates tags_table earlier, so the count
            // works on a fresh database. The result affects logging only.
            c = db.rawQuery("SELECT COUNT(*) from tags_table", null);
            if ((c != null) && c.moveToFirst() && (c.getCount() > 0) && (c.getInt(0) > 0)) {
                hasTags = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (hasTags) {
            LOG.infoWithThrowable("createSmartTagsTable:tags available", null);
        } else {
            LOG.infoWithThrowable("createSmartTagsTable:tags not available", null);
        }
    }

    /**
     * One schema, parameterised by table name, serves both onCreate and the copy-and-rename
     * rebuild in upgradeSnippetsPostItTable. Each note guid has at most one row because note_guid
     * is the primary key. res_count, has_multiple_mime_types and bit_mask default to 0, so an
     * insert that omits them gets a personal row with no resources.
     */
    private static void createSnippetsTable(SQLiteDatabase db, String tableName) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
        sb.append("note_guid").append(" VARCHAR(36) PRIMARY KEY,");
        sb.append("usn").append(" INTEGER NOT NULL,");
        sb.append("mime_type").append(" VARCHAR(255),");
        sb.append("res_count").append(" INTEGER DEFAULT 0,");
        sb.append("has_multiple_mime_types").append(" INTEGER(1) DEFAULT 0,");
        sb.append("snippet").append(" VARCHAR(255),");
        sb.append("res_guid").append(" VARCHAR(36),");
        // 0 for personal, 1 for linked
        sb.append("bit_mask").append(" INTEGER DEFAULT 0");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Sync errors are keyed by the pair of guid and linked_notebook_guid, so the same guid can
     * carry one error row per linked notebook. upgradeSyncErrorsTable copies old rows into this
     * layout positionally, filling the columns after error with defaults, so the column order here
     * must stay as it is.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append("guid").append(" VARCHAR(36) NOT NULL,");
        sb.append("linked_notebook_guid").append(" VARCHAR(36),");
        sb.append("type").append(" INTEGER NOT NULL,");
        sb.append("date").append(" INTEGER NOT NULL,");
        sb.append("count").append(" INTEGER,");
        sb.append("error").append(" TEXT,");

        sb.append("usn").append(" INTEGER,");
        sb.append("time").append(" INTEGER,");
        sb.append("content_hash").append(" char(16),");
        sb.append("title_hash").append(" char(16),");
        sb.append("recoverable_err").append(" INTEGER,");
        sb.append(" PRIMARY KEY " + "(").append("guid").append(",").append("linked_notebook_guid").append(")");

        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Newest of the three linked-notebook layouts: the subscription layout plus user_id defaulting
     * to 0. upgradeLinkedNotebooksUserId copies into it with a positional SELECT, so this column
     * order must match that SELECT column for column.
     */
    private static void createLinkedNotebooksWithUserIdTable(SQLiteDatabase db, String tableName) throws SQLException {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        sb.append("usn").append(" INTEGER NOT NULL,");
        sb.append("share_name").append(" TEXT,");
        sb.append("user_name").append(" TEXT,");
        sb.append("shard_id").append(" TEXT,");
        sb.append("share_key").append(" TEXT,");
        sb.append("uri").append(" TEXT,");
        sb.append("uploaded").append(" INTEGER NOT NULL,");
        sb.append("sync_mode").append(" INTEGER NOT NULL,");
        sb.append("notebook_guid").append(" VARCHAR(36),");
        sb.append("notestore_url").append(" TEXT,");
        sb.append("web_prefix_url").append(" TEXT,");
        sb.append("stack").append(" VARCHAR(100),");
        sb.append("dirty").append(" INTEGER,");
        sb.append("permissions").append(" INTEGER,");
        sb.append("business_id").append(" INTEGER,");
        sb.append("subscription_settings").append(" INTEGER DEFAULT 0,");
        sb.append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,");
        sb.append("share_id").append(" INTEGER,");
        sb.append("user_id").append(" INTEGER DEFAULT 0");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Oldest linked-notebook layout, ending at business_id. upgradeLinkedNotebooksTable fills it
     * through a named column list, so that copy does not depend on the order of these columns.
     */
    private static void createLinkedNotebooksTable(SQLiteDatabase db, String tableName) throws SQLException {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        sb.append("usn").append(" INTEGER NOT NULL,");
        sb.append("share_name").append(" TEXT,");
        sb.append("user_name").append(" TEXT,");
        sb.append("shard_id").append(" TEXT,");
        sb.append("share_key").append(" TEXT,");
        sb.append("uri").append(" TEXT,");
        sb.append("uploaded").append(" INTEGER NOT NULL,");
        sb.append("sync_mode").append(" INTEGER NOT NULL,");
        sb.append("notebook_guid").append(" VARCHAR(36),");
        sb.append("notestore_url").append(" TEXT,");
        sb.append("web_prefix_url").append(" TEXT,");
        sb.append("stack").append(" VARCHAR(100),");
        sb.append("dirty").append(" INTEGER,");
        sb.append("permissions").append(" INTEGER,");
        sb.append("business_id").append(" INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Middle linked-notebook layout that adds the two subscription columns and share_id. The
     * version-67 step copies into it with a positional SELECT and appends three zeros, so these
     * columns must stay last and in this order.
     */
    private static void createLinkedNotebooksWithSubscriptionTable(SQLiteDatabase db, String tableName) throws SQLException {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        sb.append("usn").append(" INTEGER NOT NULL,");
        sb.append("share_name").append(" TEXT,");
        sb.append("user_name").append(" TEXT,");
        sb.append("shard_id").append(" TEXT,");
        sb.append("share_key").append(" TEXT,");
        sb.append("uri").append(" TEXT,");
        sb.append("uploaded").append(" INTEGER NOT NULL,");
        sb.append("sync_mode").append(" INTEGER NOT NULL,");
        sb.append("notebook_guid").append(" VARCHAR(36),");
        sb.append("notestore_url").append(" TEXT,");
        sb.append("web_prefix_url").append(" TEXT,");
        sb.append("stack").append(" VARCHAR(100),");
        sb.append("dirty").append(" INTEGER,");
        sb.append("permissions").append(" INTEGER,");
        sb.append("business_id").append(" INTEGER,");
        sb.append("subscription_settings").append(" INTEGER DEFAULT 0,");
        sb.append("are_subscription_settings_dirty").append(" INTEGER DEFAULT 0,");
        sb.append("share_id").append(" INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }


    /**
     * Creates a one-column usn table when missing. With insertData true it also inserts a single
     * row with usn 0. The version-58 step passes false because it fills the table from sync_state
     * instead, and a seed row would add an extra usn.
     */
    private void createUsnStateTable(SQLiteDatabase db, String tableName, boolean insertData) throws SQLException {

        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "usn" + " INTEGER NOT NULL" + ");");
        if (insertData) {
            ContentValues cv = new ContentValues();
            cv.put("usn", 0);
            db.insert(tableName, null, cv);
        }
    }

    /**
     * Builds a new database path in the account's user directory and creates no file. The current
     * time in milliseconds goes into the name, so each call gives a different path; for example,
     * mount dir /m at time 1000 yields /m/.external-1000- followed by the fixed file name.
     * getDbFilePath and the repair branch of getInstance2 call it, and neither saves the result in
     * the account info.
     */
    @NonNull
    private static String createExternalDbFilePath(AppAccountInfo accountInfo) throws IOException {
        // An empty or null mount directory throws IOException instead of building a path from the
        // root.
        // The account type field holds the user id (InfoAccount passes it as such).
        String mountDir = ServiceLocator.file().getUserPath(accountInfo.getAccountType(), true);
        if (TextUtils.isEmpty(mountDir)) {
            throw new IOException();
        }
        return mountDir + "/.external-" +
                String.valueOf(System.currentTimeMillis()) + "-" +
                "Evernote.db";
    }

    /**
     * Passes schema version 140 to SQLiteOpenHelper, which compares it with the version stored in
     * the file on the first open to decide between onCreate and onUpgrade. Both the superclass and
     * appContext get the application context. Constructing the helper does not open the file.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public AccountDbHelper(@NonNull Context context, @NonNull AbstractAccount account, String filePath) {
        super(context.getApplicationContext(), filePath, null, 140);
        appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Returns the stored path after it passes the checks below. With no stored path, it returns a
     * new external path and clears the internal-storage flag. The new path is not saved here;
     * onCreate later records the path that SQLiteOpenHelper actually opened. getInstance2 is the
     * caller and turns DbFileException into a repair.
     */
    @NonNull
    public static String getDbFilePath(final Context context, final AppAccountInfo accountInfo)
            throws IOException, DbFileException {

        LOG.debugWithThrowable(
                "getDBFilePath()::++++ internal = " +
                        context.getFilesDir().getPath() +
                        ", external = " +
                        ServiceLocator.file().getExternalRootPath(), null);

        final String lastFilePath = accountInfo.getDatabasePath();
        LOG.debugWithThrowable("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastFilePath, null);
        // Checks run in this order: unmounted SD card, then missing file, then unreadable file.
        // Missing and unreadable files throw DbFileException, which starts a repair; an unmounted
        // card throws IOException, which does not.
        if (!TextUtils.isEmpty(lastFilePath)) {
            File dbFile = new File(lastFilePath);
            if (SdCardPathChecker.isOnSdCard(context, lastFilePath) && !SdCardDialogs.isSdCardMounted(context)) {
                throw new IOException();
            }
            // 检查历史存储过的数据文件地址的合法性
            if (!dbFile.exists()) {
                final String msg = "getDBfilePath()::++++++++++++++++lastFilePath not found: " + lastFilePath;
                LOG.errorWithThrowable(msg, null);
                BreadcrumbLogger.logAlert(msg);
                throw new DbFileException();
            }
            if (!dbFile.canRead()) {
                final String msg = "getDBfilePath()::++++++++++++++++lastFilePath not readable: " + lastFilePath;
                LOG.errorWithThrowable(msg, null);
                BreadcrumbLogger.logAlert(msg);
                throw new DbFileException();
            }
            // Logs the size in kB using integer division by 1000; for example, a 2500999-byte file
            // logs as 2500kB.
            LOG.debugWithThrowable(
                    "getDBfilePath()::++++++++++++++++lastFilePath exists: "
                            + lastFilePath + ", size = "
                            + (dbFile.length() / 1000L)
                            + "kB", null);
            // 数据文件合法，则直接返回
            return lastFilePath;
        }

        // 上次存储的数据文件地址为空，则新建一个外置的数据文件地址
        final String newDBPath = createExternalDbFilePath(accountInfo);
        LOG.infoWithThrowable("getDBfilePath()::newDBPath=" + newDBPath, null);
        // A freshly built path is never internal, so the flag is cleared. Leaving it set would
        // make the account info describe storage the file does not use.
        accountInfo.setDatabaseOnInternalStorage(false);
        return newDBPath;
    }

    /**
     * Handles a corrupted DB: optionally deletes the file, clears the stored path and starts a resync.
     * Returns true if the DB file was on the SD card.
     */
    private static boolean handleDatabaseCorruption(Context context, boolean tryDeleteDB, AbstractAccount account) {
        // Set only when the stored path, after the optional delete, still names an existing SD
        // card file. With tryDeleteDB true, the finally below clears the stored path first, so
        // this stays false unless that clearing itself threw.
        boolean movedToInternal = false;
        try {
            Tracker.trackEvent("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L);
            LOG.errorWithThrowable("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);

            // getInstance2 and the recovery in getWritableDatabaseOrRecover pass true. onCreate
            // passes false, because by then SQLiteOpenHelper has already opened a new empty file
            // at the path.
            if (tryDeleteDB) {
                LOG.debugWithThrowable("Trying to delete corrupt DB", null);
                // catch all the exceptions in setting the preferences and remove
                // file path from preferences
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L);
                // Failures while deleting are logged and swallowed. The finally still clears the
                // stored path and the internal flag, so the next getDbFilePath call builds a new
                // external path instead of pointing at the deleted file.
                try {
                    String filePath = account.getAccountInfo().getDatabasePath();
                    // try to delete
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            LOG.debugWithThrowable("Deleted corrupt DB", null);
                        }
                        // The -journal file beside the database is removed too, so SQLite does not
                        // replay it into the new file.
                        File journal = new File(filePath + "-journal");
                        if (journal.exists()) {
                            journal.delete();
                            LOG.debugWithThrowable("Deleted corrupt DB journal", null);
                        }
                    }
                } catch (Exception e) {
                    LOG.errorWithThrowable("Error while trying to delete corrupt DB", null);
                } finally {
                    try {
                        clearDbFilePath(account.getAccountInfo());
                    } catch (Exception e) {
                    }
                }
            }

            // Checked after the possible clear, so it reflects whatever path remains. It is true
            // only for an existing file on the SD card; an internal file or a missing path gives
            // false.
            boolean dbFileExist = isDbFileExisting(context, account.getAccountInfo());
            SharedPreferences.Editor editor = PreferenceHelper.getPackagePreferences(context).edit();
            account.getAccountInfo().setDatabaseOnInternalStorage(false);
            // The stored corruption flag is cleared whether or not a file was found, before the
            // account is reset and the resync starts.
            Pref.databaseCorruptedFlag.clear();
            if (dbFileExist) {
                LOG.errorWithThrowable("Attempting to move corrupt database to internal memory", null);
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L);
                Pref.corruptedDbOnSd.set(Boolean.FALSE);
                // Dropping the path makes the next getInstance2 try the internal database file
                // first and otherwise build a new external path.
                account.getAccountInfo().setDatabasePath(null);
                movedToInternal = true;
            }
            editor.apply();
            // Account data is cleared and the info is reset before the sync starts, so the sync
            // rebuilds from the server.
            // The account's files (user directory, thumbnail store) go with the old database.
            ProviderUtils.clearEvernoteSdCardDir(account);
            account.getAccountInfo().reset();
            // The resync starts only after the SD card directory is cleared and the account info
            // is reset, so it starts from an empty local state.
            SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncMode.BY_APP_IMP),
                    "db corruption move to internal");
        } finally {
            try {
                // Build flags are read from the release properties, as BuildInfo reads its other flags.
                if (Boolean.parseBoolean(ServiceLocator.releaseProperties().get("DB_CORRUPTION_REPORTING"))) {
                    // The broadcast goes out only when the release property reads true ignoring
                    // case. Boolean.parseBoolean gives false for null or any other text, so a
                    // missing property means no broadcast.
                    Broadcaster.send(context, ServiceLocator.accountManager().putAccountInIntent(new Intent("com.obnevio.action.DB_CORRUPTED"), account));
                }
                // This DbFileException is created only to be reported and is never thrown.
                AppConfig.reportHandledException(new DbFileException("Critical database corruption! Repair procedure run."));
            } catch (Throwable t) {
                // reporting must never crash
                LOG.errorWithThrowable("Failed to report exception ", t);
            }
        }

        // onCreate uses a true result to drop the account's helper and skip table creation.
        // getInstance2 and getWritableDatabaseOrRecover ignore the result.
        return movedToInternal;
    }

    /**
     * Reports whether the stored path stopped naming a readable file. An empty path and an
     * existing readable file both give false, while a missing or unreadable file gives true. An SD
     * card path whose card is not mounted throws IOException with the not-reachable message
     * instead of answering. getInstance2 treats true as a changed SD card and refuses to build the
     * helper.
     */
    private static boolean isDbFileChanged(Context context, AppAccountInfo accountInfo) throws IOException {
        String lastFilePath = accountInfo.getDatabasePath();
        LOG.debugWithThrowable("isDBFileChanged()::lastFilePath in pref=" + lastFilePath, null);
        if (!TextUtils.isEmpty(lastFilePath)) {
            boolean isSdCard = SdCardPathChecker.isOnSdCard(context, lastFilePath);
            File file = new File(lastFilePath);
            if (isSdCard && !SdCardDialogs.isSdCardMounted(context)) {
                throw new IOException(context.getString(R.string.sd_not_reachable));
            }
            if (file.exists() && file.canRead()) {
                LOG.debugWithThrowable("isDBFileChanged()::+++++++++lastFilePath exists: " + lastFilePath, null);
                return false;
            }
            LOG.debugWithThrowable("isDBFileChanged()::+++++++++lastFilePath not found: " + lastFilePath, null);
            // The mount is tested again after the file test, so a card that became unmounted in
            // between yields IOException rather than a changed result.
            if (isSdCard && !SdCardDialogs.isSdCardMounted(context)) {
                throw new IOException(context.getString(R.string.sd_not_reachable));
            }
            return true;
        }
        return false;
    }

    /**
     * True only when a stored path exists on disk and lies on the SD card; a null path, a missing
     * file or an internal file all give false. getInstance2 uses it to decide whether the SD card
     * checks apply, recovery uses it to decide whether to give up, and handleDatabaseCorruption
     * uses it to decide whether to drop the path.
     */
    private static boolean isDbFileExisting(Context context, @NonNull AppAccountInfo accountInfo) {
        String lastFilePath = accountInfo.getDatabasePath();
        File lastDBFile = null;
        if (lastFilePath != null) {
            lastDBFile = new File(lastFilePath);
        }
        return (lastDBFile != null && lastDBFile.exists()) &&
                SdCardPathChecker.isOnSdCard(context, lastFilePath);
    }

    /**
     * Creates the helper for the account's database file, after checking the SD card state
     * and repairing an inaccessible database path.
     */
    public static synchronized AccountDbHelper getInstance2(final Context inContext, AbstractAccount inAccount)
            throws IOException {
        LOG.debugWithThrowable("getInstance()::", null);

        // Replaces the default locale with US only when none is set; otherwise it only logs the
        // current one. This runs before any database work in this method.
        Locale locale = Locale.getDefault();
        if (locale == null) {
            LOG.debugWithThrowable("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            Locale.setDefault(Locale.US);
        } else {
            LOG.debugWithThrowable("locale is set=" + locale.toString(), null);
        }
        // The check for migration version 12 applies only when both personal and business features
        // are enabled and the account already has a stored database path.
        // Build flags are read from the release properties, as BuildInfo reads its other flags.
        boolean isMigrating12 = !Boolean.parseBoolean(ServiceLocator.releaseProperties().get("PERSONAL_ONLY"))
                && !Boolean.parseBoolean(ServiceLocator.releaseProperties().get("BUSINESS_ONLY"))
                && StorageMigrationJob.migrationVersion == 12
                && !TextUtils.isEmpty(inAccount.getAccountInfo().getDatabasePath());


        // The SD card checks apply only in the migration case or when an existing stored file lies
        // on the SD card. Internal files and missing files go straight to path resolution below,
        // where a missing file leads to the repair.
        if (isMigrating12 || isDbFileExisting(inContext, inAccount.getAccountInfo())) {
            // while saving on SD card
            String result = SdCardDialogs.getSdCardError(inContext);
            // Any non-empty text from getSdCardError aborts with that text as the IOException
            // message, so no helper is built while the card is unavailable.
            if (!TextUtils.isEmpty(result)) {
                LOG.errorWithThrowable("Won't create DB Helper because SD Card isn't available", null);
                BreadcrumbLogger.logAlert("newInstance Won't create DB Helper because SD Card isn't available " + AppConfig.getStackTraceStringChecked(6, true));
                throw new IOException(result);
            }
            // In the migration case the broadcast and IOException happen without checking the
            // file. Otherwise only a missing or unreadable stored file triggers them, and
            // isDbFileChanged may itself throw for an unmounted card. In every such case this call
            // builds no helper.
            if (isMigrating12 || isDbFileChanged(inContext, inAccount.getAccountInfo())) {
                LOG.debugWithThrowable("getInstance()::DBFileChanged", null);
                // The SD-card-changed intent carries the account, added by the account manager
                // before it is broadcast.
                Intent intent = new Intent("com.obnevio.action.SDCARD_CHANGED");
                ServiceLocator.accountManager().putAccountInIntent(intent, inAccount);
                Broadcaster.send(inContext, intent);
                LOG.errorWithThrowable("Won't create DB Helper because SD Card changed", null);
                BreadcrumbLogger.logAlert("newInstance Won't create DB Helper because SD Card changed " + AppConfig.getStackTraceStringChecked(6, true));

                throw new IOException(inContext.getString(R.string.sdcard_mismatch));
            } else {
                LOG.debugWithThrowable("getInstance()::DBFile NOT Changed", null);
            }
        }

        // With no stored path, an existing database in the app's internal databases directory is
        // adopted only if checkInternalDatabase can open it and still read it afterwards. For
        // example, data dir /d gives /d/databases/ followed by the fixed file name. When adopted,
        // the path is saved and marked internal, so getDbFilePath returns it.
        if (inAccount.getAccountInfo().getDatabasePath() == null) {
            final String internalDbPath = inContext.getApplicationInfo().dataDir
                    + "/databases/Evernote.db";
            if (checkInternalDatabase(internalDbPath)) {
                inAccount.getAccountInfo().setDatabaseOnInternalStorage(true);
                inAccount.getAccountInfo().setDatabasePath(internalDbPath);
            }
        }

        String dbFilePath = null;

        try {
            // getDbFilePath either returns a usable path or throws. DbFileException, for a missing
            // or unreadable stored file, is handled here. IOException, for an unmounted card or an
            // empty user directory, leaves this method for the caller.
            dbFilePath = getDbFilePath(inContext, inAccount.getAccountInfo());
        } catch (DbFileException e) {
            LOG.errorWithThrowable("newInstance():: the database file path is no longer accessible. Repairing the database!!", e);
            BreadcrumbLogger.logAlert("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            // Repairs with tryDeleteDB true: the file and its journal are deleted, the stored path
            // is cleared, the account is reset and a resync starts, all before a new path is
            // built.
            handleDatabaseCorruption(inContext, true, inAccount);
            LOG.errorWithThrowable("newInstance():: repair procedure complete. Now creating a new database file path...", null);
            // Builds the replacement path directly, without calling getDbFilePath again. Like that
            // method, it leaves the path unsaved and can throw IOException when the user directory
            // is empty.
            dbFilePath = createExternalDbFilePath(inAccount.getAccountInfo());
            inAccount.getAccountInfo().setDatabaseOnInternalStorage(false);
        }

        // SQLiteOpenHelper treats a null name as an in-memory database, so a null path is refused
        // here rather than giving the account a database whose data would vanish on close.
        if (dbFilePath == null) {
            final String err = "newInstance():: account DB file path IS NULL!!! Will create in-memory database if left to continue. Aborting database creation! ";
            BreadcrumbLogger.logAlert(err);
            throw new IOException(err);
        }

        // No file is opened yet. Opening, and with it onCreate or onUpgrade, waits for the first
        // getWritableDatabase call on the returned helper.
        return new AccountDbHelper(inContext, inAccount, dbFilePath);
    }

    /**
     * Links each default sticker tag name to a tag row. An existing tag whose name matches
     * ignoring case is reused; otherwise a tag is inserted with a generated guid, usn 0 and dirty
     * 1. Each smart_tags_table row is then pointed at its tag by position, so the i-th name pairs
     * with STICKER_IDS[i]; for example, the second name updates the row whose sticker id is
     * STICKER_IDS[1]. The name array must not be longer than STICKER_IDS, or the second loop
     * indexes past it.
     */
    public static void seedSmartTags(AppAccountInfo accountInfo, SQLiteDatabase db) {
        // Empty names are removed first, so the positions used to pair names with sticker ids
        // refer to the filtered array.
        String[] tags = CollectionUtils.removeEmptyStrings(Evernote.getAppContext().getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
        String[] tagGuids = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Cursor c = null;
            try {
                c = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)", new String[]{tags[i]});
                // When several tags match a name ignoring case, only the first row's guid is used.
                if ((c != null) && c.moveToFirst() && (c.getCount() > 0)) {
                    // user has such a tag
                    tagGuids[i] = c.getString(0);
                    continue;
                }
                // The insert is positional (guid, parent NULL, name, usn 0, dirty 1), so it
                // depends on tags_table keeping the column order that onCreate gives it.
                tagGuids[i] = Evernote.generateUuid();
                StringBuilder insertStringBuilder = new StringBuilder();
                insertStringBuilder.append("INSERT INTO ").append("tags_table");

                insertStringBuilder.append(" VALUES ( ");
                // guid
                insertStringBuilder.append("?").append(",");
                // parent guid
                insertStringBuilder.append("NULL,");
                // name
                insertStringBuilder.append("?").append(",");
                // usn
                insertStringBuilder.append("0,");
                // dirty
                insertStringBuilder.append("1");
                // ending bracket
                insertStringBuilder.append(");");
                db.execSQL(insertStringBuilder.toString(), new Object[]{tagGuids[i], tags[i]});
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        for (int i = 0; i < tags.length; i++) {
            StringBuilder sb = new StringBuilder();
            // Both reused and newly inserted tags reach this update, because the continue above
            // skips only the insert and the update happens in a second loop.
            sb.append("UPDATE ")
                    .append("smart_tags_table")
                    .append(" SET ")
                    .append("tag_guid")
                    .append(" = ")
                    .append("'").append(tagGuids[i]).append("'")
                    .append(" WHERE ")
                    .append("sticker_id")
                    .append(" = ")
                    .append(SmartNotebookSettingsActivity.StickerDefaults.STICKER_IDS[i]);
            db.execSQL(sb.toString());

        }
        // Only rows whose notebook_guid is still NULL change, so a notebook already set on a
        // sticker is kept. An empty or missing saved-search guid skips this step.
        String linkedNotebookGuid = accountInfo.getSavedSearchNotebookGuid();
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ")
                    .append("smart_tags_table")
                    .append(" SET ")
                    .append("notebook_guid")
                    .append(" = ")
                    .append("'").append(linkedNotebookGuid).append("'")
                    .append(" WHERE ")
                    .append("notebook_guid")
                    .append(" IS NULL");
            db.execSQL(sb.toString());
        }
    }


    /**
     * Replaces the app-data tables for personal and linked notes with the map-data tables in one
     * transaction. Each old row becomes a row with a NULL value and the APP_DATA map type, so only
     * guids and keys carry over. The old tables are dropped last. If any statement throws,
     * endTransaction rolls the whole step back, because setTransactionSuccessful was not reached.
     */
    private void upgradeNoteAttribsMapData(SQLiteDatabase db) {
        LOG.debugWithThrowable("upgradeToVersion4_2", null);
        db.beginTransaction();
        try {
            // re creating map data note table.
            String tableName = "note_attribs_map_data";
            LOG.debugWithThrowable("upgrading table:" + tableName, null);

            StringBuilder createMapDataStr = new StringBuilder();
            createMapDataStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            createMapDataStr.append("guid").append(" VARCHAR(36) NOT NULL,");
            createMapDataStr.append("key").append(" TEXT NOT NULL,");
            createMapDataStr.append("value").append(" TEXT ,");
            createMapDataStr.append("map_type").append(" TEXT NOT NULL,");
            createMapDataStr.append(" PRIMARY KEY (").append("guid").append(",").append(
                    "key").append(")");
            createMapDataStr.append(");");
            db.execSQL(createMapDataStr.toString());

            // copying APP DATA
            StringBuilder populateMapDataStr = new StringBuilder();
            populateMapDataStr.append("INSERT INTO ").append(tableName).append(
                    "(" + "guid" + "," + "key" + "," + "value" + "," + "map_type" + ")");
            populateMapDataStr.append(" SELECT ").append("guid" + ",").append(
                            "key").append(",")
                    .append(" NULL").append(", \"").append(AttribMapType.APP_DATA.getValue()).append("\"").append(
                            " FROM ").append("note_app_data").append(";");
            db.execSQL(populateMapDataStr.toString());


            tableName = "linked_note_attribs_map_data";
            LOG.debugWithThrowable("upgrading table:" + tableName, null);

            // creating linked map data note table
            createMapDataStr = new StringBuilder();
            createMapDataStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            createMapDataStr.append("guid").append(" VARCHAR(36) NOT NULL,");
            createMapDataStr.append("key").append(" TEXT NOT NULL,");
            createMapDataStr.append("value").append(" TEXT,");
            createMapDataStr.append("map_type").append(" TEXT NOT NULL,");
            createMapDataStr.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
            createMapDataStr.append(" PRIMARY KEY ( ")
                    .append("guid").append(" , ")
                    .append("key").append(" , ")
                    .append("linked_notebook_guid").append(")");
            createMapDataStr.append(");");
            db.execSQL(createMapDataStr.toString());

            // copying APP DATA on linked data
            populateMapDataStr = new StringBuilder();
            populateMapDataStr.append("INSERT INTO ").append(tableName).append(
                    "(" + "guid" + "," + "key" + "," + "value" + "," + "map_type" + "," + "linked_notebook_guid" + ")");
            populateMapDataStr.append(" SELECT ");
            // guid
            populateMapDataStr.append("guid").append(",");
            // key
            populateMapDataStr.append("key").append(",");
            // value and map type
            populateMapDataStr.append("NULL").append(", \"").append(AttribMapType.APP_DATA.getValue()).append("\",");
            // linked notebook guid
            populateMapDataStr.append("linked_notebook_guid");
            populateMapDataStr.append(" FROM ").append("linked_note_app_data").append(";");

            db.execSQL(populateMapDataStr.toString());

            // dropping tables
            tableName = "note_app_data";
            LOG.debugWithThrowable("dropping tables", null);

            // DROP TABLE has no IF EXISTS, so a database without note_app_data throws here and the
            // whole step rolls back.
            db.execSQL("DROP TABLE " + tableName);

            tableName = "linked_note_app_data";
            String sql = "DROP TABLE " + tableName;
            db.execSQL(sql);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    /**
     * Rebuilds linked_notebooks in the oldest layout: copy into a temp table, drop the original,
     * then rename the temp table. business_id, stack and dirty start as NULL, and the old
     * writeable column is copied into permissions, which is then rewritten below. Everything
     * except the pending-sync flag shares one transaction.
     */
    private void upgradeLinkedNotebooksTable(SQLiteDatabase db) {
        LOG.debugWithThrowable("upgradeToVersion4_4_LinkedNotebookTable", null);
        db.beginTransaction();

        try {
            String tempTableName = "linked_notebooks_temp";
            createLinkedNotebooksTable(db, tempTableName);

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tempTableName).append("( ");
            sb.append("guid").append(",");
            sb.append("usn").append(",");
            sb.append("share_name").append(",");
            sb.append("user_name").append(",");
            sb.append("shard_id").append(",");
            sb.append("share_key").append(",");
            sb.append("uri").append(",");
            sb.append("uploaded").append(",");
            sb.append("sync_mode").append(",");
            sb.append("notebook_guid").append(",");
            sb.append("notestore_url").append(",");
            sb.append("web_prefix_url").append(",");
            sb.append("business_id").append(",");
            sb.append("stack").append(",");
            sb.append("dirty").append(",");
            sb.append("permissions").append(")");

            sb.append(" SELECT ");
            sb.append("guid").append(",");
            sb.append("usn").append(",");
            sb.append("share_name").append(",");
            sb.append("user_name").append(",");
            sb.append("shard_id").append(",");
            sb.append("share_key").append(",");
            sb.append("uri").append(",");
            sb.append("uploaded").append(",");
            sb.append("sync_mode").append(",");
            sb.append("notebook_guid").append(",");
            sb.append("notestore_url").append(",");
            sb.append("web_prefix_url").append(",");
            sb.append(" NULL").append(" ,");
            sb.append(" NULL").append(" ,");
            sb.append(" NULL").append(" ,");
            // Positional mapping: the three NULLs fill business_id, stack and dirty in the
            // INSERT's column list, and writeable lands in permissions.
            sb.append(" writeable");
            sb.append(" FROM ").append("linked_notebooks").append(";");

            db.execSQL(sb.toString());
            db.execSQL("DROP TABLE " + "linked_notebooks");
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notebooks");

            // Reads the copied writeable values back from the permissions column inside the same
            // transaction, before they are replaced.
            final Cursor cursor = db.query("linked_notebooks",
                    new String[]{"guid", "permissions"}, null, null, null, null, null);
            // convert the old writeable flag into permissions
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        // A stored 1 maps to 15858; any other value maps to 16776703.
                        boolean fullAccess = (cursor.getInt(1) == 1) ? true : false;
                        int parsedPermissions = fullAccess ? 15858 : 16776703;
                        cv.put("permissions", parsedPermissions);
                        // Each update targets one row, because guid is the table's primary key. It
                        // runs while the cursor over the same table is still open.
                        db.update("linked_notebooks", cv,
                                "guid" + " =? ",
                                new String[]{cursor.getString(0)});
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
        } finally {
            // The pending sync of linked notebooks is set in finally, after the transaction ends,
            // so it is set whether or not the rebuild committed. It uses this helper's account.
            db.endTransaction();
            // setting pending flag to sync linked notebooks
            if (account.isValid()) {
                account.getAccountInfo().setPendingTask(AppAccountInfo.PendingAccountTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

    }

    /**
     * Rebuilds linked_notes through a temp table made by createNotesTable: copy, drop the
     * original, rename. Both linked_notes indexes are created again afterwards, because dropping a
     * table also drops its indexes. All of it runs in one transaction.
     */
    private void upgradeNotesTable(SQLiteDatabase db) {
        LOG.debugWithThrowable("upgradeToVersion4_4_NoteTable", null);
        db.beginTransaction();

        try {
            String tempTableName = "linked_notes_temp";
            createNotesTable(db, tempTableName);

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tempTableName).append("( ");
            sb.append("guid").append(",");
            sb.append("notebook_guid").append(",");
            sb.append("title").append(",");
            sb.append("content_length").append(",");
            sb.append("content_hash").append(",");
            sb.append("created").append(",");
            sb.append("updated").append(",");
            sb.append("deleted").append(",");
            sb.append("is_active").append(",");
            sb.append("usn").append(",");
            sb.append("cached").append(",");
            sb.append("dirty").append(",");
            sb.append("city").append(",");
            sb.append("state").append(",");
            sb.append("country").append(",");
            sb.append("subject_date").append(",");
            sb.append("latitude").append(",");
            sb.append("longitude").append(",");
            sb.append("altitude").append(",");
            sb.append("author").append(",");
            sb.append("source").append(",");
            sb.append("source_url").append(",");
            sb.append("source_app").append(",");
            sb.append("task_date").append(",");
            sb.append("task_complete_date").append(",");
            sb.append("task_due_date").append(",");
            sb.append("place_name").append(",");
            sb.append("content_class").append(",");
            sb.append("note_share_date").append(",");
            sb.append("note_share_key").append(",");
            sb.append("linked_notebook_guid").append(")");

            sb.append(" SELECT ");

            sb.append("guid").append(",");
            sb.append("notebook_guid").append(",");
            sb.append("title").append(",");
            sb.append("content_length").append(",");
            sb.append("content_hash").append(",");

            sb.append("created").append(",");
            sb.append("updated").append(",");
            sb.append("deleted").append(",");
            sb.append("is_active").append(",");
            sb.append("usn").append(",");

            sb.append("cached").append(",");
            sb.append("dirty").append(",");
            sb.append("city").append(",");
            sb.append("state").append(",");
            sb.append("country").append(",");

            sb.append("subject_date").append(",");
            sb.append("latitude").append(",");
            sb.append("longitude").append(",");
            sb.append("altitude").append(",");
            sb.append("author").append(",");

            sb.append("source").append(",");
            sb.append("source_url").append(",");
            sb.append("source_app").append(",");
            sb.append("task_date").append(",");

            sb.append("task_complete_date").append(",");
            sb.append("task_due_date").append(",");
            sb.append("place_name").append(",");
            sb.append("content_class").append(",");

            // note share date and key are not copied
            sb.append(" NULL").append(" ,");
            sb.append(" NULL").append(" ,");
            sb.append("linked_notebook_guid");
            sb.append(" FROM ").append("linked_notes")
                    .append(";");


            db.execSQL(sb.toString());
            db.execSQL("DROP TABLE " + "linked_notes");
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notes");


            // creating index
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Works in two phases. First, inside a transaction, snippets_table is rebuilt with res_guid
     * NULL and bit_mask 0 on every row. Then, outside that transaction, each resource whose app
     * data has the key postit is traced to its note, and that note's snippet row is set to
     * image/jpeg with the resource guid. Errors in the second phase are logged and swallowed, so
     * the rebuilt table stays even if the scan stops halfway.
     */
    private void upgradeSnippetsPostItTable(SQLiteDatabase db) {
        LOG.debugWithThrowable("upgradeToVersion5_6_1", null);
        db.beginTransaction();
        try {
            LOG.debugWithThrowable("upgradeToVersion5_6_1:creating temp table", null);
            String tempTableName = "snippets_table_new";
            createSnippetsTable(db, tempTableName);
            LOG.debugWithThrowable("upgradeToVersion5_6_1:created temp table", null);

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tempTableName);
            sb.append(" SELECT ");
            // note guid
            sb.append("note_guid").append(" ,");
            sb.append("usn").append(" ,");
            sb.append("mime_type").append(" ,");
            sb.append("res_count").append(" ,");
            sb.append("has_multiple_mime_types").append(" ,");
            sb.append("snippet").append(" ,");
            // value null
            sb.append("null AS ").append("res_guid").append(",");
            sb.append("0 AS ").append("bit_mask");
            sb.append(" FROM ").append("snippets_table");
            sb.append(";");
            db.execSQL(sb.toString());
            LOG.debugWithThrowable("upgradeToVersion5_6_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE " + "snippets_table");
            LOG.debugWithThrowable("upgradeToVersion5_6_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "snippets_table");
            LOG.debugWithThrowable("upgradeToVersion5_6_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Two cursors are reused across both scans. The finally at the end closes whichever one is
        // still open after an exception.
        Cursor posItCursor = null;
        Cursor resourceCursor = null;
        try {
            LOG.debugWithThrowable("upgradeToVersion5_6_1:scanning for existing post it:personal", null);
            // getting post it from personal
            String[] projection = {"guid"};
            String selection = "key"
                    + "=?";
            String[] selectionArgs = {"postit"};

            posItCursor = db.query("resource_app_data", projection, selection,
                    selectionArgs, null, null, null);
            if (posItCursor != null && posItCursor.moveToFirst()) {
                while (!posItCursor.isAfterLast()) {
                    // resource guid
                    final String resourceGuid = posItCursor.getString(0);
                    if (!TextUtils.isEmpty(resourceGuid)) {
                        // getting note guid from resource table
                        projection = new String[]{"note_guid"};
                        selection = "guid"
                                + "=?";
                        selectionArgs = new String[]{resourceGuid};
                        // The previous resource cursor is closed before each new query, so at most
                        // one resource cursor is open at a time.
                        if (resourceCursor != null) {
                            resourceCursor.close();
                        }
                        resourceCursor = db.query("resources", projection, selection,
                                selectionArgs,
                                null, null, null);
                        if (resourceCursor != null && resourceCursor.moveToFirst()) {
                            while (!resourceCursor.isAfterLast()) {
                                final String noteGuid = resourceCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    final ContentValues cv = new ContentValues();
                                    cv.put("mime_type", "image/jpeg");
                                    cv.put("res_guid",
                                            resourceGuid);
                                    cv.put("bit_mask",
                                            0);
                                    // Matches only the note's row with bit_mask 0, which the first
                                    // phase gave to every copied row.
                                    final String whereClause = "note_guid"
                                            + "=?" + " AND "
                                            + "bit_mask" + "="
                                            + 0;
                                    final String[] whereArgs = new String[]{noteGuid};
                                    int changed = db.update("snippets_table", cv,
                                            whereClause, whereArgs);
                                    LOG.debugWithThrowable("upgradeToVersion5_6_1:post it snippet updated" +
                                            " for note guid = " + noteGuid + " rows changed = " + changed,
                                            null);


                                }
                                resourceCursor.moveToNext();
                            }
                        }
                    }
                    posItCursor.moveToNext();
                }
            }
            if (posItCursor != null) {
                posItCursor.close();
                posItCursor = null;
            }
            if (resourceCursor != null) {
                resourceCursor.close();
                resourceCursor = null;
            }

            LOG.debugWithThrowable("upgradeToVersion5_6_1:done scanning for existing post it:personal", null);
            LOG.debugWithThrowable("upgradeToVersion5_6_1:scanning for existing post it:linked", null);
            // getting post it from linked
            projection = new String[]{"guid"};
            selection = "key"
                    + "=?";
            selectionArgs = new String[]{"postit"};

            posItCursor = db.query("linked_resource_app_data", projection, selection,
                    selectionArgs, null, null, null);
            if (posItCursor != null && posItCursor.moveToFirst()) {
                while (!posItCursor.isAfterLast()) {
                    // resource guid
                    final String resourceGuid = posItCursor.getString(0);
                    if (!TextUtils.isEmpty(resourceGuid)) {
                        // getting note guid from resource table
                        projection = new String[]{"note_guid"};
                        selection = "guid"
                                + "=?";
                        selectionArgs = new String[]{resourceGuid};
                        if (resourceCursor != null) {
                            resourceCursor.close();
                        }
                        resourceCursor = db.query("linked_resources", projection, selection,
                                selectionArgs,
                                null, null, null);
                        if (resourceCursor != null && resourceCursor.moveToFirst()) {
                            while (!resourceCursor.isAfterLast()) {
                                final String noteGuid = resourceCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    final ContentValues cv = new ContentValues();
                                    // Linked post-its match the same bit_mask 0 row, and this
                                    // update rewrites its bit_mask to 1, the linked value in the
                                    // snippets schema.
                                    cv.put("mime_type", "image/jpeg");
                                    cv.put("res_guid",
                                            resourceGuid);
                                    cv.put("bit_mask",
                                            1);
                                    final String whereClause = "note_guid"
                                            + "=?" + " AND "
                                            + "bit_mask" + "="
                                            + 0;
                                    String[] whereArgs = new String[]{noteGuid};
                                    int changed = db.update("snippets_table", cv,
                                            whereClause, whereArgs);
                                    LOG.debugWithThrowable("upgradeToVersion5_6_1:post it snippet updated" +
                                            " for linked note guid = " + noteGuid + " rows changed = " + changed,
                                            null);


                                }
                                resourceCursor.moveToNext();
                            }
                        }
                    }
                    posItCursor.moveToNext();
                }
            }
            if (posItCursor != null) {
                posItCursor.close();
                posItCursor = null;
            }
            if (resourceCursor != null) {
                resourceCursor.close();
                resourceCursor = null;
            }
            LOG.debugWithThrowable("upgradeToVersion5_6_1:done scanning for existing post it:linked", null);
        } catch (Throwable t) {
            // Catching Throwable keeps onUpgrade going: the later version steps still run after a
            // failed scan.
            LOG.errorWithThrowable("upgradeToVersion5_6_1:", t);
        } finally {
            if (posItCursor != null) {
                posItCursor.close();
            }
            if (resourceCursor != null) {
                resourceCursor.close();
            }
        }

        LOG.debugWithThrowable("upgradeToVersion5_6_1:done", null);

    }

    /**
     * Tells whether a database file at the given path opens read-write and is still present and
     * readable afterwards. The flags omit CREATE_IF_NECESSARY, so a missing file fails to open and
     * gives false instead of being created. Errors from the transaction check or VACUUM are logged
     * but do not change the answer, which comes only from the file check after close.
     */
    private static boolean checkInternalDatabase(final String dbFilePath) {
        LOG.debugWithThrowable("checkInternalDataBase()" + dbFilePath, null);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sqlite) {
            LOG.errorWithThrowable(new StringBuilder().append("checkInternalDataBase::opening error").append(sqlite.toString()).toString(), null);
            return false;
        }

        if (db == null) {
            return false;
        }
        try {
            LOG.debugWithThrowable("inTransaction=" + db.inTransaction(), null);
            // Ends any transaction left open on this connection before VACUUM, which SQLite does
            // not allow inside a transaction.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (db.isDbLockedByCurrentThread()) {
                LOG.debugWithThrowable("Internal db is locked", null);
            }
            db.execSQL("VACUUM");
        } catch (Exception ex) {
            LOG.errorWithThrowable(new StringBuilder().append("checkInternalDataBase::operation error").append(ex.toString()).toString(), null);
        } finally {
            db.close();
        }
        File dbFile = new File(dbFilePath);
        return dbFile.exists() && dbFile.canRead();
    }

    /**
     * Rebuilds sync_errors with the newer columns in one transaction. usn, time and
     * recoverable_err become 0 and both hashes become NULL for copied rows. The tables are then
     * swapped by drop and rename.
     */
    private void upgradeSyncErrorsTable(SQLiteDatabase db) {
        LOG.debugWithThrowable("upgradeToVersion5_7_1:", null);
        db.beginTransaction();
        try {
            LOG.debugWithThrowable("upgradeToVersion5_7_1:creating table:sync_errors_new", null);
            String tempTableName = "sync_errors_new";
            createSyncErrorsTable(db, tempTableName);
            LOG.debugWithThrowable("upgradeToVersion5_7_1:created table:sync_errors_new", null);
            // CREATE TABLE IF NOT EXISTS keeps the rows of a sync_errors_new table that already
            // exists, so the table is emptied first. Leftover rows sharing a key with copied rows
            // would otherwise make the INSERT fail.
            db.execSQL("DELETE FROM " + tempTableName + ";");
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tempTableName);
            sb.append(" SELECT ");
            // note guid
            sb.append("guid").append(" ,");
            sb.append("linked_notebook_guid").append(" ,");
            sb.append("type").append(" ,");
            sb.append("date").append(" ,");
            sb.append("count").append(" ,");
            sb.append("error").append(" ,");
            // value
            sb.append("0 AS ").append("usn").append(" ,");
            sb.append("0 AS ").append("time").append(" ,");
            sb.append("NULL AS ").append("content_hash").append(" ,");
            sb.append("NULL AS ").append("title_hash").append(" ,");
            sb.append("0 AS ").append("recoverable_err");
            sb.append(" FROM ").append("sync_errors");
            sb.append(";");
            db.execSQL(sb.toString());
            LOG.debugWithThrowable("upgradeToVersion5_7_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE " + "sync_errors");
            LOG.debugWithThrowable("upgradeToVersion5_7_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "sync_errors");
            LOG.debugWithThrowable("upgradeToVersion5_7_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Forgets the stored database path and marks storage as not internal; the file on disk is not
     * touched. With the path gone, getInstance2 next tries the internal file and otherwise builds
     * a new external path.
     */
    public static void clearDbFilePath(AppAccountInfo accountInfo) {
        LOG.debugWithThrowable("clearDBFilePath()", null);
        accountInfo.setDatabasePath(null);
        accountInfo.setDatabaseOnInternalStorage(false);
    }

    /**
     * Adds user_id, set to 0 for every row, to linked_notebooks. It uses the same steps as
     * upgradeSyncErrorsTable: empty the temp table, copy, drop, rename, all in one transaction.
     * The positional SELECT assumes the source already has the subscription columns and share_id,
     * which the version-67 step adds earlier in onUpgrade.
     */
    private void upgradeLinkedNotebooksUserId(SQLiteDatabase db) {
        LOG.debugWithThrowable("upgradeToVersion5_7_1_1:", null);
        db.beginTransaction();
        try {
            LOG.debugWithThrowable("upgradeToVersion5_7_1_1:creating table:linked_notebooks_new", null);
            String tempTableName = "linked_notebooks_new";
            createLinkedNotebooksWithUserIdTable(db, tempTableName);
            LOG.debugWithThrowable("upgradeToVersion5_7_1_1:created table:linked_notebooks_new", null);
            // Emptied for the same reason as in upgradeSyncErrorsTable: a leftover temp table
            // keeps its rows under IF NOT EXISTS.
            db.execSQL("DELETE FROM " + tempTableName + ";");
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tempTableName);
            sb.append(" SELECT ");
            // note guid
            sb.append("guid").append(",");
            sb.append("usn").append(",");
            sb.append("share_name").append(" ,");
            sb.append("user_name").append(" ,");
            sb.append("shard_id").append(" ,");
            sb.append("share_key").append(" ,");
            sb.append("uri").append(" ,");
            sb.append("uploaded").append(" ,");
            sb.append("sync_mode").append(" ,");
            sb.append("notebook_guid").append(" ,");
            sb.append("notestore_url").append(" ,");
            sb.append("web_prefix_url").append(" ,");
            sb.append("stack").append(" ,");
            sb.append("dirty").append(" ,");
            sb.append("permissions").append(" ,");
            sb.append("business_id").append(" ,");
            sb.append("subscription_settings").append(" ,");
            sb.append("are_subscription_settings_dirty").append(" ,");
            sb.append("share_id").append(" ,");
            // user_id is the last column of the new layout, so the 0 lands in it positionally.
            sb.append("0 AS ").append("user_id");
            sb.append(" FROM ").append("linked_notebooks");
            sb.append(";");
            db.execSQL(sb.toString());
            LOG.debugWithThrowable("upgradeToVersion5_7_1_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE " + "linked_notebooks");
            LOG.debugWithThrowable("upgradeToVersion5_7_1_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notebooks");
            LOG.debugWithThrowable("upgradeToVersion5_7_1_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Thumbnail rows for linked notes, keyed by linked notebook guid and note guid, so one note
     * guid can appear under several linked notebooks. download_failure_count has no default, so
     * every insert must supply it; the version-62 copy supplies 0.
     */
    private static void createLinkedNoteThumbnailsTable(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append("note_guid").append(" VARCHAR(36) ");
        sb.append("NOT NULL,");
        sb.append("mime_type").append(" VARCHAR(256),");
        sb.append("usn").append(" INTEGER NOT NULL,");
        sb.append("linked_notebook_guid").append(
                " VARCHAR(36) NOT NULL,");
        sb.append("download_failure_count").append(" INTEGER NOT NULL,");
        sb.append("PRIMARY KEY ").append("(").append("linked_notebook_guid").append(",").append("note_guid").append("));");

        db.execSQL(sb.toString());
    }

    /**
     * Builds a notes layout that also has linked_notebook_guid NOT NULL, with the pair of linked
     * notebook guid and note guid as primary key. upgradeNotesTable uses it to rebuild
     * linked_notes, naming every column in its INSERT.
     */
    private static void createNotesTable(SQLiteDatabase db, String tableName) throws SQLException {
        // NOTES
        StringBuilder createNotesStr = new StringBuilder();
        createNotesStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        createNotesStr.append("guid").append(" VARCHAR(36),");
        createNotesStr.append("notebook_guid").append(" VARCHAR(36)").append(" NOT " +
                "NULL,");
        createNotesStr.append("title").append(" VARCHAR(255)").append(" NOT NULL," +
                "");
        createNotesStr.append("content_length").append(" INTEGER NOT NULL,");
        createNotesStr.append("content_hash").append(" char(16) NOT NULL,");
        createNotesStr.append("created").append(" INTEGER NOT NULL,");
        createNotesStr.append("updated").append(" INTEGER NOT NULL,");
        createNotesStr.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
        createNotesStr.append("is_active").append(" INTEGER NOT NULL,");
        createNotesStr.append("usn").append(" INTEGER NOT NULL,");
        createNotesStr.append("cached").append(" INTEGER NOT NULL,");
        createNotesStr.append("dirty").append(" INTEGER NOT NULL,");
        createNotesStr.append("city").append(" TEXT,");
        createNotesStr.append("state").append(" TEXT,");
        createNotesStr.append("country").append(" TEXT,");
        createNotesStr.append("subject_date").append(" INTEGER,");
        createNotesStr.append("latitude").append(" REAL,");
        createNotesStr.append("longitude").append(" REAL,");
        createNotesStr.append("altitude").append(" REAL,");
        createNotesStr.append("author").append(" TEXT,");
        createNotesStr.append("source").append(" TEXT,");
        createNotesStr.append("source_url").append(" TEXT,");
        createNotesStr.append("source_app").append(" TEXT,");
        createNotesStr.append("task_date").append(" INTEGER,");
        createNotesStr.append("task_complete_date").append(" INTEGER,");
        createNotesStr.append("task_due_date").append(" INTEGER,");
        createNotesStr.append("place_name").append(" TEXT,");
        createNotesStr.append("content_class").append(" TEXT,");
        createNotesStr.append("note_share_date").append(" INTEGER, ");
        createNotesStr.append("note_share_key").append(" TEXT, ");
        createNotesStr.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
        createNotesStr.append("PRIMARY KEY ").append("(").append("linked_notebook_guid").append(",").append("guid").append("));");
        db.execSQL(createNotesStr.toString());
    }

    /**
     * Same layout as createNotesTable plus creator_id and last_editor_id, both NOT NULL with
     * default 0. The version-74 copy fills them with the trailing 0, 0 of its positional SELECT,
     * so these two columns must stay last.
     */
    private static void createLinkedNotesTable(SQLiteDatabase db, String tableName) throws SQLException {
        // NOTES
        StringBuilder createNotesStr = new StringBuilder();
        createNotesStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        createNotesStr.append("guid").append(" VARCHAR(36),");
        createNotesStr.append("notebook_guid").append(" VARCHAR(36)").append(" NOT " +
                "NULL,");
        createNotesStr.append("title").append(" VARCHAR(255)").append(" NOT NULL," +
                "");
        createNotesStr.append("content_length").append(" INTEGER NOT NULL,");
        createNotesStr.append("content_hash").append(" char(16) NOT NULL,");
        createNotesStr.append("created").append(" INTEGER NOT NULL,");
        createNotesStr.append("updated").append(" INTEGER NOT NULL,");
        createNotesStr.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
        createNotesStr.append("is_active").append(" INTEGER NOT NULL,");
        createNotesStr.append("usn").append(" INTEGER NOT NULL,");
        createNotesStr.append("cached").append(" INTEGER NOT NULL,");
        createNotesStr.append("dirty").append(" INTEGER NOT NULL,");
        createNotesStr.append("city").append(" TEXT,");
        createNotesStr.append("state").append(" TEXT,");
        createNotesStr.append("country").append(" TEXT,");
        createNotesStr.append("subject_date").append(" INTEGER,");
        createNotesStr.append("latitude").append(" REAL,");
        createNotesStr.append("longitude").append(" REAL,");
        createNotesStr.append("altitude").append(" REAL,");
        createNotesStr.append("author").append(" TEXT,");
        createNotesStr.append("source").append(" TEXT,");
        createNotesStr.append("source_url").append(" TEXT,");
        createNotesStr.append("source_app").append(" TEXT,");
        createNotesStr.append("task_date").append(" INTEGER,");
        createNotesStr.append("task_complete_date").append(" INTEGER,");
        createNotesStr.append("task_due_date").append(" INTEGER,");
        createNotesStr.append("place_name").append(" TEXT,");
        createNotesStr.append("content_class").append(" TEXT,");
        createNotesStr.append("note_share_date").append(" INTEGER, ");
        createNotesStr.append("note_share_key").append(" TEXT, ");
        createNotesStr.append("linked_notebook_guid").append(
                " VARCHAR(36) NOT NULL,");
        createNotesStr.append("creator_id").append(" INTEGER NOT NULL DEFAULT " +
                "0, ");
        createNotesStr.append("last_editor_id").append(" INTEGER NOT NULL DEFAULT " +
                "0, ");
        createNotesStr.append("PRIMARY KEY ").append("(").append("linked_notebook_guid").append(",").append("guid").append("));");
        db.execSQL(createNotesStr.toString());
    }

    /**
     * Key-value app data for linked resources, keyed by resource guid, key and linked notebook
     * guid. The column order guid, linked_notebook_guid, key, value must match the positional copy
     * in the version-79 step.
     */
    private static void createLinkedResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        // resource
        StringBuilder createLinkedResourceAppDataStr = new StringBuilder();
        createLinkedResourceAppDataStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" " +
                "(");
        createLinkedResourceAppDataStr.append("guid").append(" " +
                "VARCHAR(36) NOT NULL,");
        createLinkedResourceAppDataStr.append("linked_notebook_guid").append(" VARCHAR(36) NOT NULL,");
        createLinkedResourceAppDataStr.append("key").append(" TEXT " +
                "NOT NULL,");
        createLinkedResourceAppDataStr.append("value").append(" " + "TEXT, ");
        createLinkedResourceAppDataStr.append("PRIMARY KEY ").append("( ").append("guid").append(" , ").append("key").append(" , ")
                .append("linked_notebook_guid").append("));");

        db.execSQL(createLinkedResourceAppDataStr.toString());
    }

    /**
     * Linked resources layout: like createResourcesTable, but mime and length are NOT NULL,
     * linked_notebook_guid sits before reco_cached and ink_signature, and the primary key is the
     * pair of linked notebook guid and resource guid. The version-76 copy relies on this column
     * order.
     */
    private static void createLinkedResourcesTable(SQLiteDatabase db, String tableName) throws SQLException {
        // RESOURCES
        StringBuilder createResourceStr = new StringBuilder();
        createResourceStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        createResourceStr.append("guid").append(" VARCHAR(36),");
        createResourceStr.append("note_guid").append(" VARCHAR(36)").append(" NOT NULL,");
        createResourceStr.append("resource_file").append(" VARCHAR(256),");
        createResourceStr.append("mime").append(" VARCHAR(256)").append(" NOT NULL,");
        createResourceStr.append("width").append(" INTEGER,");
        createResourceStr.append("height").append(" INTEGER,");
        createResourceStr.append("usn").append(" INTEGER,");
        createResourceStr.append("hash").append(" char(16) NOT NULL,");
        createResourceStr.append("cached").append(" INTEGER NOT NULL,");
        createResourceStr.append("length").append(" INTEGER NOT NULL,");
        createResourceStr.append("dirty").append(" INTEGER NOT NULL,");
        createResourceStr.append("has_recognition").append(" INTEGER NOT NULL,");
        createResourceStr.append("source_url").append(" TEXT,");
        createResourceStr.append("timestamp").append(" INTEGER,");
        createResourceStr.append("latitude").append(" REAL,");
        createResourceStr.append("longitude").append(" REAL,");
        createResourceStr.append("altitude").append(" REAL,");
        createResourceStr.append("camera_make").append(" TEXT,");
        createResourceStr.append("camera_model").append(" TEXT,");
        createResourceStr.append("filename").append(" TEXT,");
        createResourceStr.append("attachment").append(" INTEGER,");
        createResourceStr.append("linked_notebook_guid").append(" VARCHAR(36)").append(" NOT NULL,");

        createResourceStr.append("reco_cached").append(" INTEGER NOT NULL,");
        createResourceStr.append("ink_signature").append(" TEXT,");

        createResourceStr.append("PRIMARY KEY (").append("linked_notebook_guid").append(",");

        createResourceStr.append("guid").append("));");
        db.execSQL(createResourceStr.toString());
    }

    /**
     * Personal thumbnail table with one row per note guid. As in the linked table,
     * download_failure_count has no default, so inserts must supply it.
     */
    private static void createNoteThumbnailsTable(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        sb.append("note_guid").append(" VARCHAR(36) ");
        sb.append("PRIMARY KEY,");
        sb.append("mime_type").append(" VARCHAR(256),");
        sb.append("usn").append(" INTEGER NOT NULL,");
        sb.append("download_failure_count").append(" INTEGER NOT NULL");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Key-value app data for personal resources, one row per resource guid and key. onCreate and
     * the version-79 rebuild share this layout.
     */
    private static void createResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        StringBuilder resourceAppDataStr = new StringBuilder();
        resourceAppDataStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        resourceAppDataStr.append("guid").append(" VARCHAR(36) NOT NULL,");
        resourceAppDataStr.append("key").append(" TEXT NOT NULL,");
        resourceAppDataStr.append("value").append(" TEXT, ");
        resourceAppDataStr.append("PRIMARY KEY ").append("( ").append("guid").append(",").append("key").append("));");

        db.execSQL(resourceAppDataStr.toString());
    }


    /**
     * Personal resources layout with guid as primary key and ink_signature last; the version-76
     * step fills ink_signature with NULL for copied rows. cached, dirty, has_recognition and
     * reco_cached are NOT NULL without defaults, so inserts must set them.
     */
    private static void createResourcesTable(SQLiteDatabase db, String tableName) throws SQLException {
        // RESOURCES
        StringBuilder createResourceStr = new StringBuilder();
        createResourceStr.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        createResourceStr.append("guid").append(" VARCHAR(36) PRIMARY KEY,");
        createResourceStr.append("note_guid").append(" VARCHAR(36)").append(" NOT" +
                " NULL,");
        createResourceStr.append("resource_file").append(" VARCHAR(256),");
        createResourceStr.append("mime").append(" VARCHAR(256),");
        createResourceStr.append("width").append(" INTEGER,");
        createResourceStr.append("height").append(" INTEGER,");
        createResourceStr.append("usn").append(" INTEGER,");
        createResourceStr.append("hash").append(" char(16) NOT NULL,");
        createResourceStr.append("cached").append(" INTEGER NOT NULL,");
        createResourceStr.append("length").append(" INTEGER,");
        createResourceStr.append("dirty").append(" INTEGER NOT NULL,");
        createResourceStr.append("has_recognition").append(" INTEGER NOT NULL,");
        createResourceStr.append("source_url").append(" TEXT,");
        createResourceStr.append("timestamp").append(" INTEGER,");
        createResourceStr.append("latitude").append(" REAL,");
        createResourceStr.append("longitude").append(" REAL,");
        createResourceStr.append("altitude").append(" REAL,");
        createResourceStr.append("camera_make").append(" TEXT,");
        createResourceStr.append("camera_model").append(" TEXT,");
        createResourceStr.append("filename").append(" TEXT,");
        createResourceStr.append("attachment").append(" INTEGER,");
        createResourceStr.append("reco_cached").append(" INTEGER NOT NULL,");
        createResourceStr.append("ink_signature").append(" TEXT");
        createResourceStr.append(");");
        db.execSQL(createResourceStr.toString());
    }


    /**
     * Opens the database through SQLiteOpenHelper, which runs onCreate or onUpgrade when needed.
     * On any Throwable it returns null without recovery when attemptRecovery is false or an SD
     * card file is unreachable or still being checked. Otherwise it reports the error and either
     * repairs a corrupt, previously created database or broadcasts an open or creation failure.
     * The final return gives db, which is still null unless the failure came after the open
     * succeeded.
     */
    @SneakyThrows
    public synchronized SQLiteDatabase getWritableDatabaseOrRecover(boolean attemptRecovery) {
        // The IOException escapes unchecked through @SneakyThrows and is raised before the try, so
        // an invalid account never reaches the recovery code.
        if (!account.isValid()) {
            LOG.errorWithThrowable("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        SQLiteDatabase db = null;

        try {
            db = super.getWritableDatabase();

            // A test setting that forces the recovery path after a successful open. db is already
            // set then, so it is what this method returns at the end.
            if (Pref.ABTestSettings.forceDbOpenError.isEnabled()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            }

            // A read-only database is returned as is, after a broadcast that carries the account.
            // onOpen has already sent its own read-only broadcast, without the account, during the
            // open above.
            if (db.isReadOnly()) {
                // recoverable issue, so just report and continue
                Intent dbReadOnly = ServiceLocator.accountManager().putAccountInIntent(new Intent("com.obnevio.action.DB_READ_ONLY"), account);
                Broadcaster.send(appContext, dbReadOnly);
                return db;
            }

        } catch (Throwable t) {
            Throwable x = t;

            if (!attemptRecovery) {
                LOG.errorWithThrowable("getWritableDatabase(): not attempting exception recovery", null);
                return null;
            }
            LOG.errorWithThrowable("getWritableDatabase()", t);

            // True only for an existing SD card file, so internal databases always skip the two SD
            // card exits below and go on to reporting.
            boolean dbfileExist = isDbFileExisting(Evernote.getAppContext(), account.getAccountInfo());


            // check if db file not mounted because of SD card absence
            if (dbfileExist && !SdCardDialogs.isSdCardMounted(appContext))
                return null;

            // don't try to recover if checking sdcard
            if (dbfileExist && appContext.getString(R.string.checking_sdcard).equals(SdCardDialogs.getSdCardError(
                    appContext))) {
                return null;
            }
            // A StackOverflowError is reported and handled as a corruption, so a database that was
            // created before goes through the repair.
            if (x instanceof StackOverflowError) {
                // convert into more common exception
                x = new SQLiteDatabaseCorruptException("stack overflow error");
            }

            // The error is reported only when some account exists, and failures while reporting
            // are ignored.
            try {
                if (ServiceLocator.accountManager().hasAccounts()) {
                    AppConfig.reportHandledException(x);
                }
            } catch (Exception e) {

            }

            // Whether this account created a database before decides between repair and a failure
            // broadcast, and chooses the opening or creation wording of the message.
            boolean isOpen = account.getAccountInfo().isDatabaseCreated();

            LOG.errorWithThrowable("openOrCreateDatabase()::isOpen=" + isOpen +
                    "::Exception" + x.toString(), x);

            // repair a corrupt DB that was opened before, otherwise report the open/create failure
            if (isOpen && x instanceof SQLiteDatabaseCorruptException) {
                handleDatabaseCorruption(appContext, true, account);
            } else {
                Intent dbCorrupt = ServiceLocator.accountManager().putAccountInIntent(new Intent("com.obnevio.action.DB_OPEN_CREATION_FAILED"), account);
                // The broadcast text is the opening-failed or creation-failed string, then a
                // newline, then the exception's toString.
                String tmpTxt = (isOpen ? appContext.getString(R.string.db_opening_failed) : appContext.getString(R.string.db_creation_failed)) +
                        "\n" + x.toString();
                // put the actual exception to the broadcast intent
                dbCorrupt.putExtra(Intent.EXTRA_TEXT, tmpTxt);
                Broadcaster.send(appContext, dbCorrupt);
            }
        }

        return db;
    }

    /**
     * Sends the standard open through getWritableDatabaseOrRecover with recovery on, so callers
     * can get null instead of an exception from a failed open.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabaseOrRecover(true);
    }

    /**
     * SQLiteOpenHelper calls this for a file without a schema version. If the account info says a
     * database was created before, handleDatabaseCorruption runs without deleting. When that finds
     * the stored path still naming an SD card file, the helper is cleared and no tables are
     * created. Otherwise the full schema is built, and the account info then records this file as
     * internal storage.
     */
    @SneakyThrows
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The IOException escapes unchecked through @SneakyThrows and aborts the open inside
        // SQLiteOpenHelper.
        if (!account.isValid()) {
            LOG.errorWithThrowable("Won't create DB because not logged in", null);
            throw new IOException();
        }

        boolean dbFileCreatedOnce = account.getAccountInfo().isDatabaseCreated();
        LOG.debugWithThrowable("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + dbFileCreatedOnce, null);

        if (dbFileCreatedOnce) {
            // the DB was created before, so the platform deleted it because of corruption
            LOG.errorWithThrowable("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!", null);
            LOG.errorWithThrowable("NOW WE HAVE TO RESYNC EVERYTHING", null);

            // True only when the stored path still named an existing SD card file; by then that
            // path is cleared. The method then drops the account's helper and returns before any
            // table is created.
            if (handleDatabaseCorruption(appContext, false, account)) {
                account.clearHelper();
                return;
            }
        }

        // Create the tables
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);

        // Create the table to store the current upload state
        UploadStateTableUpgrade.createTable(db);

        // Table for storing groupings created from sifting through string-group lookup information
        StringGroupingLookupTableUpgrade.createTable(db);

        // Table for storing search definitions
        SearchDefinitionsTableUpgrade.createTable(db);

        // search results table
        db.execSQL("CREATE TABLE search_results (_id INTEGER PRIMARY KEY AUTOINCREMENT,search_def_id INTEGER NOT NULL,guid TEXT NOT NULL);");

        // Table for storing notebooks metadata
        NotebooksTableUpgrade.createTable(db);

        // Table for storing saved search
        SavedSearchesTableUpgrade.createTable(db);

        // Table for storing search history
        SearchHistoryTableUpgrade.createTable(db);

        // Table for storing tags metadata
        db.execSQL("CREATE TABLE IF NOT EXISTS tags_table (guid VARCHAR(36) PRIMARY KEY,parent_guid VARCHAR(36),name VARCHAR(100) NOT NULL UNIQUE,usn INTEGER NOT NULL,dirty INTEGER NOT NULL);");

        // Create error log table
        db.execSQL("CREATE TABLE IF NOT EXISTS error_log_table (id INTEGER PRIMARY KEY AUTOINCREMENT,operation VARCHAR(64) NOT NULL,err_time INTEGER NOT NULL,message VARCHAR(4096));");

        // Table for storing notes metadata
        NotesTableUpgrade.createTable(db);

        // Table for storing notes to tags mapping.
        db.execSQL("CREATE TABLE IF NOT EXISTS note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,PRIMARY KEY (note_guid,tag_guid));");

        // Add note<->tag mapping index
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON note_tag(note_guid, tag_guid);");
        // Add tag<->note mapping index
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON note_tag(tag_guid, note_guid);");

        // Uses the same builder as the version-76 step, so new and upgraded databases share one
        // resources layout.
        createResourcesTable(db, "resources");
        // adding index on resources table
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_note_guid ON resources (note_guid);");

        // Table for storing temporary guid updates
        db.execSQL("CREATE TABLE IF NOT EXISTS guid_updates (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER NOT NULL, new_guid VARCHAR(36) NOT NULL, old_guid VARCHAR(36) NOT NULL);");

        // Table for storing remote notebooks metadata
        RemoteNotebooksTableUpgrade.createTable(db);

        // remote notes table
        LinkedNotesTableUpgrade.createTable(db);

        // remote tags table
        LinkedTagsTableUpgrade.createTable(db);
        // remote notes to tags mapping
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL,PRIMARY KEY (linked_notebook_guid,note_guid,tag_guid));");

        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON linked_note_tag(note_guid, tag_guid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON linked_note_tag(tag_guid, note_guid);");

        // Linked resource table
        createLinkedResourcesTable(db, "linked_resources");
        // linked resources index
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON linked_resources (note_guid);");

        // Table for storing linked search history
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,query TEXT NOT NULL UNIQUE,updated INTEGER,linked_notebook_guid VARCHAR(36));");

        SyncStateTableUpgrade.createTable(db);

        // Create sync errors table
        createSyncErrorsTable(db, "sync_errors");

        // Create data loss reports table
        DataLossReportsTableUpgrade.createTable(db);

        try {
            db.execSQL("CREATE VIRTUAL TABLE search_index USING fts3 (note_guid VARCHAR(36) NOT NULL,content_id VARCHAR(36),dirty INTEGER NOT NULL,keywords);");
        } catch (Exception fexe) {
            // if the device doesn't support fulltext, the exception is ignored
        }

        // Table to store the Note and Resource metadata which are of MAP type
        db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");
        // linked note attribs map data
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

        // personal resource
        createResourceAppDataTable(db, "resource_app_data");

        // linked resource
        createLinkedResourceAppDataTable(db, "linked_resource_app_data");

        // shortcuts table
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));");
        // The unique index on type plus identifier allows only one shortcut row per identifier of
        // a given type.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);");

        // shortcuts log table
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);");

        // snippet table
        createSnippetsTable(db, "snippets_table");

        // smart tags table
        createSmartTagsTable(db, "smart_tags_table");

        // user core user info
        UserInfoTableUpgrade.createTable(db);

        // user shared notebook info
        SharedNotebookTableUpgrade.createTable(db);

        // Table for storing sharing identities
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);

        // Table for storing inbound messages
        MessagesTableUpgrade.createTable(db);

        // Table for storing participants of the message thread
        MessageThreadParticipantsTableUpgrade.createTable(db);

        // Table for storing message thread metadata
        MessageThreadsTableUpgrade.createTable(db);

        // Table for storing metadata about changes to message threads
        MessageThreadChangesTableUpgrade.createTable(db);

        // Table for storing thread metadata about outbound messages
        OutboundMessageThreadsTableUpgrade.createTable(db);

        // Table for storing messages that we send
        OutboundMessagesTableUpgrade.createTable(db);

        // Table for storing outbound message attachments
        OutboundMessageAttachmentsTableUpgrade.createTable(db);

        // Table for keeping track of which main / reshare messages are sent to whom
        OutboundThreadContactsTableUpgrade.createTable(db);

        UserProfileTableUpgrade.createTable(db);

        SharedNotesTableUpgrade.createTable(db);

        // Table for keeping track of metadata about local changes to a message thread
        OutboundMessageThreadChangesTableUpgrade.createTable(db);

        // Table for keeping track of who we think will know about a reshare,
        // so that we know who to notify if we receive notice that it was revoked
        OutboundReshareRecipientsTableUpgrade.createTable(db);

        // Table for keeping track of duplicate remote notebooks
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);

        SpaceTableUpgrade.upgrade(db);
        SpaceNotebookTableUpgrade.upgrade(db);
        SpaceNoteTableUpgrade.upgrade(db);
        SpaceMemberTableUpgrade.upgrade(db);

        // The websocket table is created for version 140, the same schema version the constructor
        // passes to SQLiteOpenHelper.
        WebSocketTableCreator.INSTANCE.createTable(db, "websocket", 140);
        TaskNoteTableUpgrade.createTable(db);

        CacheTableUpgrade.upgrade(db);
        LibraryDataTableUpgrade.createTable(db);

        // 现在数据文件还不存在：
        // 1. 异常情况下的数据文件被删除，重新创建一个；
        // 2. 首次登录创建数据文件
        // 这里都是 内置数据文件存储 的策略， 因此重置存储路径
        account.getAccountInfo().setDatabaseOnInternalStorage(true);
        // Records the path SQLiteOpenHelper actually opened, so later getInstance2 calls find it
        // through getDbFilePath and run the SD card checks against the right file.
        account.getAccountInfo().setDatabasePath(db.getPath());
    }

    /**
     * Runs on every open, after onCreate or onUpgrade. A read-only open sends DB_READ_ONLY without
     * the account, unlike the broadcast in getWritableDatabaseOrRecover.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        LOG.debugWithThrowable("onOpen()+++++++++", null);
        super.onOpen(db);

        if (db.isReadOnly()) {
            LOG.debugWithThrowable("onOpen()::isReadOnly()=" + db.isReadOnly()
                    + "++++++++++++++++++++++++++++++++++++", null);
            Broadcaster.send(appContext, new Intent("com.obnevio.action.DB_READ_ONLY"));
        }
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction when the file's version is below 140.
     * Each step is gated by oldVersion < N, so a database at any old version runs every later step
     * exactly once; for example, oldVersion 60 skips the gates up to 60 and runs those from 61.
     * Failures in steps 51 to 56 clear the stored path and throw IOException. Later steps either
     * throw through or log and continue, case by case. From 85 on, a separate upgrade helper
     * applies the remaining versions.
     */
    @SneakyThrows
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.debugWithThrowable("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion, null);
        if (!account.isValid()) {
            LOG.errorWithThrowable("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        // prefs is used by the version-59 step to turn offline search on.
        SharedPreferences prefs = PreferenceHelper.getPackagePreferences(appContext);

        // resetting platform promo code too if available
        PromoUtil.getPromoPrefs(appContext).edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();

        // Start time for the upgrade duration logged at the end.
        long startTime = System.currentTimeMillis();

        try {
            // The toast is posted to the main looper because onUpgrade may run on a background
            // thread. Failures to post or to show it are ignored, so the upgrade never stops
            // because of the toast.
            new Handler(appContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils.showWithGravity(R.string.upgrade_db, 1, 0);
                    } catch (Exception exception) {
                    }
                }
            });
        } catch (Exception exc) {
        }

        try {
            // ALL CASES ARE ARRANGED IN INCREMENTING ORDER
            if (oldVersion < 51) {
                upgradeNoteAttribsMapData(db);
            }
            // Adds content_class indexes on notes and linked_notes. IF NOT EXISTS keeps the step
            // harmless when the indexes already exist.
            if (oldVersion < 53) {
                LOG.debugWithThrowable("upgradeToVersion4_3", null);
                db.beginTransaction();
                try {
                    // Add note content class index
                    db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
                    // linked notes content class index
                    db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 55) {
                upgradeLinkedNotebooksTable(db);
            }

            if (oldVersion < 56) {
                upgradeNotesTable(db);
            }
        } catch (Exception e) {
            // Any failure in steps 51 to 56 forgets the stored path, so the next getInstance2
            // either adopts the internal file or builds a new external path. The IOException then
            // aborts this upgrade.
            LOG.errorWithThrowable("onUpgrade()::", e);
            account.getAccountInfo().setDatabasePath(null);
            account.getAccountInfo().setDatabaseOnInternalStorage(false);
            throw new IOException();
        }

        // Versions before 57 only set a flag that asks for a full resync; the schema is not
        // changed here.
        if (oldVersion < 57) {
            Pref.needsResync.set(true);
        }

        // Moves the usn values from sync_state into a new usn_state table, created without its
        // seed row, and then drops sync_state. Every row of sync_state is copied, so usn_state
        // ends up with the same number of rows.
        if (oldVersion < 58) {
            LOG.debugWithThrowable("upgradeToVersion5_0_Beta0", null);
            db.beginTransaction();
            try {
                String newName = "usn_state";
                createUsnStateTable(db, newName, false);
                db.execSQL("INSERT INTO " + newName + "( " + "usn" + ") SELECT " +
                        "usn" + " FROM " + "sync_state" + ";");
                db.execSQL("DROP TABLE " + "sync_state");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Clears the account's SD card directory. Resources whose mime type is one of the
        // offline-search types and whose length is at most 10485760 are marked with
        // DOCUMENT_SEARCH_STRING recognition. Offline search is turned on when the user never set
        // it and it is available, and a forced, delayed indexing run starts for this account.
        if (oldVersion < 59) {
            ProviderUtils.clearEvernoteSdCardDir(account);
            LOG.debugWithThrowable("upgradeToVersion5_0_Beta2", null);
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("has_recognition", RecognitionType.DOCUMENT_SEARCH_STRING.getValue());
                db.update("resources", cv, "mime" + " IN (" +
                        OfflineSearchMimeTypes.getMimeTypesSql() + " ) AND " +
                        "length" + " <= 10485760", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            List<String> langs = OfflineSearchUtils.SUPPORTED_LANGUAGES;
            // The preference is checked for presence of the key, not its value, so an explicit
            // false set earlier is kept.
            if (!PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).contains("ENABLE_OFFLINE_SEARCH") &&
                    OfflineSearchUtils.isOfflineSearchAvailable()) {
                prefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }
            Intent startIntent = new Intent("com.obnevio.action.START_SEARCH_INDEXING");
            startIntent.putExtra("EXTRA_FORCED_RUN", true);
            startIntent.putExtra("EXTRA_DELAY", true);
            ServiceLocator.accountManager().putAccountInIntent(startIntent, account);
            EvernoteService.start(startIntent);
        }

        // Creates smart_tags_table with its default sticker rows. The inserts in
        // createSmartTagsTable need the table to hold none of those sticker ids.
        if (oldVersion < 60) {
            LOG.debugWithThrowable("upgradeToVersion5_0_Beta3", null);
            db.beginTransaction();
            try {
                String tableName = "smart_tags_table";
                createSmartTagsTable(db, tableName);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Drops and recreates shortcuts and shortcuts_log, so their rows are lost. The stored
        // shortcuts update time is then reset to -1 and the flags to DEFAULT_FLAG.
        if (oldVersion < 61) {
            LOG.debugWithThrowable("upgradeToVersion5_0_Beta4", null);
            db.beginTransaction();
            try {
                String name = "shortcuts";
                db.execSQL("DROP TABLE IF EXISTS " + name);

                name = "shortcuts_log";
                db.execSQL("DROP TABLE IF EXISTS " + name);

                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);");

                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            account.getAccountInfo().setShortcutsUpdateTime(-1L);
            account.getAccountInfo().setShortcutsFlags(DEFAULT_FLAG);
        }

        // Adds download_failure_count, starting at 0, to both thumbnail tables by copy, drop and
        // rename. Each table gets its own nested transaction.
        if (oldVersion < 62) {
            LOG.debugWithThrowable("upgradeToVersion5_0_Beta5", null);
            LOG.debugWithThrowable("updating:note_thumbnails", null);
            db.beginTransaction();
            try {
                String tempTableName = "note_thumbnails_new";
                createNoteThumbnailsTable(db, tempTableName);
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                // note guid
                sb.append("note_guid").append(",");
                sb.append("mime_type").append(",");
                sb.append("usn").append(",");
                sb.append(" 0 AS ").append("download_failure_count");
                sb.append(" FROM ").append("note_thumbnails").append(";");
                db.execSQL(sb.toString());
                db.execSQL("DROP TABLE " + "note_thumbnails");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LOG.debugWithThrowable("updating:linked_note_thumbnails", null);

            db.beginTransaction();
            try {
                String tempTableName = "linked_note_thumbnails_new";
                createLinkedNoteThumbnailsTable(db, tempTableName);
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                // note guid
                sb.append("note_guid").append(",");
                sb.append("mime_type").append(",");
                sb.append("usn").append(",");
                sb.append("linked_notebook_guid").append(",");
                sb.append(" 0 AS ").append("download_failure_count");
                sb.append(" FROM ").append("linked_note_thumbnails").append(";");
                db.execSQL(sb.toString());
                db.execSQL("DROP TABLE " + "linked_note_thumbnails");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // For a business user, linked notebooks of that business whose sync_mode is REVOKED are
        // switched to ALL. Both modes are compared and stored as their numeric values.
        if (oldVersion < 63) {
            LOG.debugWithThrowable("upgradeToVersion5_0_1", null);
            // The steps for versions 63, 64, 65, 67 and 72 act on the account this helper was
            // built for.
            if (account.isValid() && account.getAccountInfo().isBusinessUser()) {
                LOG.debugWithThrowable("upgradeToVersion5_0_1::user is Business", null);
                ContentValues cv = new ContentValues();
                cv.put("sync_mode", NotifyMode.ALL.getValue());
                db.update("linked_notebooks", cv, "business_id" + "=? and " +
                        "sync_mode" + " =? ", new String[]{String.valueOf(account.getAccountInfo()
                        .getBusinessId()), String.valueOf(NotifyMode.REVOKED.getValue())});
            }
        }

        // remove duplicated default sticker tags
        if (oldVersion < 64) {
            // For each default sticker name with more than one case-insensitive match, deletes the
            // rows whose name equals it exactly and that have usn 0 and dirty 1, the values
            // seedSmartTags gives new tags. For example, with rows A and a found for a, only a row
            // named exactly a with those values is removed. Errors are logged per tag and the loop
            // continues.
            try {
                LOG.debugWithThrowable("upgradeToVersion5_0_2", null);
                if (account.isValid()) {
                    LOG.debugWithThrowable("upgradeToVersion5_0_1::user is signed in", null);
                    String[] tags = CollectionUtils.removeEmptyStrings(Evernote.getAppContext().getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);

                    for (String tag : tags) {
                        Cursor c = null;
                        try {
                            c = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)", new String[]{tag});
                            if ((c != null) && c.moveToFirst() && c.getCount() > 1) {
                                String delete = "name" + "=? AND " +
                                        "usn" + "=? AND " + "dirty" + "=?";
                                String[] value = new String[]{tag, "0", String.valueOf(1)};
                                db.delete("tags_table", delete, value);
                            }
                        } catch (Exception e) {
                            LOG.errorWithThrowable("upgradeToVersion5_0_2:-continuing", e);
                        } finally {
                            if (null != c) {
                                c.close();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                LOG.errorWithThrowable("upgradeToVersion5_0_2:", e);
            }
        }

        // Makes sure snippets_table exists and, for a valid account, records a pending snippets
        // upgrade in the account info.
        if (oldVersion < 65) {
            LOG.debugWithThrowable("upgradeToVersion5_1_Beta0", null);
            db.beginTransaction();
            try {
                String tableName = "snippets_table";
                createSnippetsTable(db, tableName);
                if (account.isValid()) {
                    account.getAccountInfo().setSnippetsUpgradePending(true);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Adds subscription_settings, are_subscription_settings_dirty and share_id, all 0 for
        // copied rows, to linked_notebooks by positional copy, drop and rename.
        if (oldVersion < 67) {
            LOG.debugWithThrowable("upgradeToVersion5_1_Beta2", null);
            db.beginTransaction();
            try {
                String tempTableName = "linked_notebooks_new";
                createLinkedNotebooksWithSubscriptionTable(db, tempTableName);
                db.execSQL("INSERT INTO linked_notebooks_new SELECT " +
                        "guid," +
                        "usn," +
                        "share_name," +
                        "user_name," +
                        "shard_id," +
                        "share_key," +
                        "uri," +
                        "uploaded," +
                        "sync_mode ," +
                        "notebook_guid," +
                        "notestore_url," +
                        "web_prefix_url," +
                        "stack," +
                        "dirty," +
                        "permissions," +
                        "business_id," +
                        "0 AS subscription_settings," +
                        "0 AS are_subscription_settings_dirty," +
                        "0 AS share_id " +
                        "FROM linked_notebooks");
                db.execSQL("DROP TABLE linked_notebooks");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notebooks");
                db.setTransactionSuccessful();
            } finally {
                // Runs in finally before endTransaction, so the pending linked-notebook sync is
                // recorded even when the copy throws.
                if (account.isValid()) {
                    account.getAccountInfo().setPendingTask(AppAccountInfo.PendingAccountTask.SYNC_LINKED_NOTEBOOKS);
                }
                db.endTransaction();
            }

        }

        // Only the value -1 is rewritten. A value that does not parse as a long is left as it is,
        // and a missing value falls back to the one-hour default and changes nothing.
        if (oldVersion < 68) {
            SharedPreferences packagePreferences = PreferenceHelper.getPackagePreferences(appContext);
            try {
                String defaultInterval = PreferenceHelper.ONE_HOUR_MILLIS;
                String rawInterval = packagePreferences.getString("sync_interval", defaultInterval);
                long parsedInterval = Long.parseLong(rawInterval);
                // manual sync only: turn auto sync off and reset the interval
                if (parsedInterval == -1L) {
                    packagePreferences.edit()
                            .putBoolean("auto_sync", false)
                            .putString("sync_interval", defaultInterval)
                            .apply();
                }
            } catch (NumberFormatException nfe) {

            }
        }

        // Only records a pending task for a valid account; the database is not changed in this
        // step.
        if (oldVersion < 70) {
            LOG.debugWithThrowable("upgradeToVersion5_2", null);
            if (account.isValid()) {
                account.getAccountInfo().setPendingTask(AppAccountInfo.PendingAccountTask.MOVE_SNIPPET_TO_DB);
            }
        }

        // Drops and recreates search_definitions and search_results, discarding their rows. The
        // linked search tables are dropped and not recreated. DROP TABLE without IF EXISTS makes
        // this step throw when any of the four tables is missing.
        if (oldVersion < 71) {
            LOG.debugWithThrowable("upgradeToVersion5_3_Beta1", null);
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE " + "search_definitions");
                db.execSQL("DROP TABLE " + "search_results");
                db.execSQL("DROP TABLE " + "linked_search_definitions");
                db.execSQL("DROP TABLE " + "linked_search_results");

                // Table for storing search definitions
                db.execSQL("CREATE TABLE search_definitions (_id INTEGER PRIMARY KEY AUTOINCREMENT,grammar TEXT NOT NULL,words TEXT,type INTEGER NOT NULL DEFAULT 0,linked_notebook_guid VARCHAR(36),usn INTEGER NOT NULL);");

                db.execSQL("CREATE TABLE search_results (_id INTEGER PRIMARY KEY AUTOINCREMENT,search_def_id INTEGER NOT NULL,guid TEXT NOT NULL);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Records another pending linked-notebook sync for a valid account.
        if (oldVersion < 72) {
            LOG.debugWithThrowable("upgradeToVersion5_3_Beta2", null);
            if (account.isValid()) {
                account.getAccountInfo().setPendingTask(AppAccountInfo.PendingAccountTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

        // Defaults the search option to disabled only when the user never set it.
        if (oldVersion < 73) {
            if (!account.getAccountInfo().isSearchOptionSet()) {
                account.getAccountInfo().setSearchOptionEnabled(false);
            }
        }


        // Starts a LinkedNotebookResyncTask thread with this helper before the table rebuild
        // below. linked_notes then gains creator_id and last_editor_id, both 0 for existing rows,
        // and its two indexes are created again after the drop removes them.
        if (oldVersion < 74) {
            LOG.debugWithThrowable("upgradeToVersion5_5", null);

            new Thread(new LinkedNotebookResyncTask(this)).start();

            db.beginTransaction();
            try {
                String tempTableName = "linked_notes_new";
                createLinkedNotesTable(db, tempTableName);
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                sb.append("guid").append(", ");
                sb.append("notebook_guid").append(", ");
                sb.append("title").append(", ");
                sb.append("content_length").append(", ");
                sb.append("content_hash").append(", ");
                sb.append("created").append(", ");
                sb.append("updated").append(", ");
                sb.append("deleted").append(", ");
                sb.append("is_active").append(", ");
                sb.append("usn").append(", ");
                sb.append("cached").append(", ");
                sb.append("dirty").append(", ");
                sb.append("city").append(", ");
                sb.append("state").append(", ");
                sb.append("country").append(", ");
                sb.append("subject_date").append(", ");
                sb.append("latitude").append(", ");
                sb.append("longitude").append(", ");
                sb.append("altitude").append(", ");
                sb.append("author").append(", ");
                sb.append("source").append(", ");
                sb.append("source_url").append(", ");
                sb.append("source_app").append(", ");
                sb.append("task_date").append(", ");
                sb.append("task_complete_date").append(", ");
                sb.append("task_due_date").append(", ");
                sb.append("place_name").append(", ");
                sb.append("content_class").append(", ");
                sb.append("note_share_date").append(", ");
                sb.append("note_share_key").append(", ");
                sb.append("linked_notebook_guid").append(", ");
                // The two trailing zeros fill creator_id and last_editor_id, the last two columns
                // of the new layout.
                sb.append("0, 0");
                sb.append(" FROM ").append("linked_notes");

                db.execSQL(sb.toString());

                db.execSQL("DROP TABLE " + "linked_notes");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notes");

                // recreate index
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Converts a stored PIN when both a secret and a PIN are stored. The PIN is
        // Base64-decoded, XOR-combined with the secret, passed through PreferenceHelper.sha256
        // with the secret, and written back Base64-encoded. Any failure is logged and the stored
        // value is left as it was. The database is not touched in this step.
        if (oldVersion < 75) {
            final Context context = appContext;

            LOG.debugWithThrowable("upgradeToVersion5_5_1", null);

            try {
                SharedPreferences prefs1 = PreferenceHelper.getPackagePreferences(context);
                String pinSecret = prefs1.getString("PIN_SECRET", null);
                if (pinSecret != null) {
                    String pin = prefs1.getString("PIN", null);
                    if (pin != null) {
                        LOG.debugWithThrowable("upgradeToVersion5_5_1:pin exists", null);
                        byte[] pinBytes = pin.getBytes();
                        byte[] encodedBytes = android.util.Base64.decode(pinBytes, 0, pinBytes.length, 0);
                        if (encodedBytes != null) {
                            byte[] xored = PreferenceHelper.xorEncrypt(new String(encodedBytes), pinSecret);
                            byte[] hashed = PreferenceHelper.sha256(new String(xored), pinSecret);
                            if (hashed != null) {
                                pin = Base64Codec.encode(hashed);
                                prefs1.edit().putString("PIN", pin).apply();
                                LOG.debugWithThrowable("upgradeToVersion5_5_1:setPin() conversion done", null);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                LOG.errorWithThrowable("upgradeToVersion5_5_1", ex);
            }
            LOG.debugWithThrowable("upgradeToVersion5_5_1:done", null);
        }

        // Adds ink_signature, NULL for existing rows, to resources and linked_resources by copy,
        // drop and rename in one transaction. Both positional SELECT lists must follow the column
        // order of createResourcesTable and createLinkedResourcesTable.
        if (oldVersion < 76) {
            LOG.debugWithThrowable("upgradeToVersion5_6", null);
            db.beginTransaction();
            try {
                String tempTableName = "resources_new";
                createResourcesTable(db, tempTableName);
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                sb.append("guid").append(" ,");
                sb.append("note_guid").append(" ,");
                sb.append("resource_file").append(" ,");
                sb.append("mime").append(" ,");
                sb.append("width").append(" ,");
                sb.append("height").append(" ,");
                sb.append("usn").append(" ,");
                sb.append("hash").append(" ,");
                sb.append("cached").append(" ,");
                sb.append("length").append(" ,");
                sb.append("dirty").append(" ,");
                sb.append("has_recognition").append(" ,");
                sb.append("source_url").append(" ,");
                sb.append("timestamp").append(" ,");
                sb.append("latitude").append(" ,");
                sb.append("longitude").append(" ,");
                sb.append("altitude").append(" ,");
                sb.append("camera_make").append(" ,");
                sb.append("camera_model").append(" ,");
                sb.append("filename").append(" ,");
                sb.append("attachment").append(" ,");
                sb.append("reco_cached").append(" ,");
                sb.append("null AS ").append("ink_signature");
                sb.append(" FROM ").append("resources").append(";");
                db.execSQL(sb.toString());
                db.execSQL("DROP TABLE " + "resources");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "resources");

                tempTableName = "linked_resources_new";
                createLinkedResourcesTable(db, tempTableName);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                sb2.append("guid").append(" ,");
                sb2.append("note_guid").append(" ,");
                sb2.append("resource_file").append(" ,");
                sb2.append("mime").append(" ,");
                sb2.append("width").append(" ,");
                sb2.append("height").append(" ,");
                sb2.append("usn").append(" ,");
                sb2.append("hash").append(" ,");
                sb2.append("cached").append(" ,");
                sb2.append("length").append(" ,");
                sb2.append("dirty").append(" ,");
                sb2.append("has_recognition").append(" ,");
                sb2.append("source_url").append(" ,");
                sb2.append("timestamp").append(" ,");
                sb2.append("latitude").append(" ,");
                sb2.append("longitude").append(" ,");
                sb2.append("altitude").append(" ,");
                sb2.append("camera_make").append(" ,");
                sb2.append("camera_model").append(" ,");
                sb2.append("filename").append(" ,");
                sb2.append("attachment").append(" ,");
                sb2.append("linked_notebook_guid").append(" ,");
                sb2.append("reco_cached").append(" ,");
                sb2.append("null AS ").append("ink_signature");

                sb2.append(" FROM ").append("linked_resources").append(";");

                db.execSQL(sb2.toString());
                db.execSQL("DROP TABLE " + "linked_resources");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_resources");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        if (oldVersion < 77) {
            upgradeSnippetsPostItTable(db);
        }
        // Finds old sticker ids by scanning for any row with id 128. Only when one is found are
        // the six old ids remapped below.
        if (oldVersion < 78) {
            LOG.debugWithThrowable("upgradeToVersion5_6_1_1", null);
            // check if a row with the old "work" sticker ID exists
            Cursor c = null;
            boolean workStickerExists = false;
            try {
                c = db.query("smart_tags_table", new String[]{"sticker_id"},
                        null, null, null, null, null);
                if ((c != null) && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        int stickerID = c.getInt(0);
                        LOG.debugWithThrowable("stickerID = " + stickerID, null);
                        if (stickerID == 128) {
                            LOG.debugWithThrowable("found old work sticker ID", null);
                            workStickerExists = true;
                        }
                        c.moveToNext();
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (workStickerExists) {
                LOG.debugWithThrowable("DB has old sticker IDs, updating to new values", null);
                ContentValues cv = new ContentValues();
                // Remaps the old ids 2, 8, 16, 32, 64 and 128 to the StickerId values one update
                // at a time. The same ContentValues is reused, and each put replaces the previous
                // sticker_id value.
                cv.put("sticker_id", StickerId.HOME.getValue());
                db.update("smart_tags_table", cv, "sticker_id" + "=?",
                        new String[]{Integer.toString(2)});
                cv.put("sticker_id", StickerId.ACTION.getValue());
                db.update("smart_tags_table", cv, "sticker_id" + "=?",
                        new String[]{Integer.toString(8)});
                cv.put("sticker_id", StickerId.REJECTED.getValue());
                db.update("smart_tags_table", cv, "sticker_id" + "=?",
                        new String[]{Integer.toString(16)});
                cv.put("sticker_id", StickerId.APPROVED.getValue());
                db.update("smart_tags_table", cv, "sticker_id" + "=?",
                        new String[]{Integer.toString(32)});
                cv.put("sticker_id", StickerId.TRAVEL.getValue());
                db.update("smart_tags_table", cv, "sticker_id" + "=?",
                        new String[]{Integer.toString(64)});
                cv.put("sticker_id", StickerId.WORK.getValue());
                db.update("smart_tags_table", cv, "sticker_id" + "=?",
                        new String[]{Integer.toString(128)});
            }
        }

        // Switches thumbnail storage to internal when the thumbnail database was flagged as
        // corrupted. It then rebuilds resource_app_data and linked_resource_app_data with every
        // value reset to NULL, and rebuilds smart_tags_table with the three link flags set to 0.
        // Each rebuild has its own nested transaction.
        if (oldVersion < 79) {
            LOG.debugWithThrowable("upgradeToVersion5_6_2", null);

            try {
                SharedPreferences prefs1 = PreferenceHelper.getPackagePreferences(appContext);
                // Both flags default to false when their keys are absent, so without stored flags
                // nothing changes.
                boolean corrupted = prefs1.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
                boolean onInternalStorage = prefs1.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

                // Only the corrupted-but-not-internal case changes preferences: both corruption
                // keys are removed and internal storage is set to true.
                if (corrupted && !onInternalStorage) {
                    LOG.debugWithThrowable("upgradeToVersion5_6_2:removing corrupted pref.", null);
                    SharedPreferences.Editor editor = prefs1.edit();
                    editor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                    editor.remove("THUMBNAIL_DB_CORRUPTED");
                    editor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                    editor.apply();
                    LOG.debugWithThrowable("upgradeToVersion5_6_2:added thumb internal storage pref.", null);
                }
            } catch (Throwable t) {
                LOG.errorWithThrowable("upgradeToVersion5_6_2", t);
            }

            LOG.debugWithThrowable("upgradeToFullResourceAppDataTable", null);
            db.beginTransaction();
            try {
                String tempTableName = "resource_app_data_new";
                createResourceAppDataTable(db, tempTableName);
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                // guid
                sb.append("guid").append(" ,");
                // key
                sb.append("key").append(" ,");
                // null value
                sb.append("null AS ").append("value");
                sb.append(" FROM ").append("resource_app_data").append(";");
                db.execSQL(sb.toString());
                db.execSQL("DROP TABLE " + "resource_app_data");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "resource_app_data");

                tempTableName = "linked_resource_app_data_new";
                createLinkedResourceAppDataTable(db, tempTableName);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("INSERT INTO ").append(tempTableName).append(" SELECT ");
                // guid
                sb2.append("guid").append(" ,");
                // linked notebook guid
                sb2.append("linked_notebook_guid").append(" ,");
                // key
                sb2.append("key").append(" ,");
                // null value
                sb2.append("null AS ").append("value");
                sb2.append(" FROM ").append("linked_resource_app_data").append(";");
                db.execSQL(sb2.toString());
                db.execSQL("DROP TABLE " + "linked_resource_app_data");
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_resource_app_data");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            db.beginTransaction();
            try {
                LOG.debugWithThrowable("upgradeToVersion5_6_2:creating table:smart_tags_table_new", null);
                String tempTableName = "smart_tags_table_new";
                createSmartTagsTable(db, tempTableName);
                LOG.debugWithThrowable("upgradeToVersion5_6_2:created table:smart_tags_table_new", null);
                // createSmartTagsTable seeds the temp table with the default sticker rows, so it
                // is emptied before the copy. Otherwise the copied sticker ids would collide with
                // the seeded ones on the primary key.
                db.execSQL("DELETE FROM " + tempTableName + ";");
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(tempTableName);
                sb.append(" SELECT ");
                // sticker id
                sb.append("sticker_id").append(" ,");
                // tag guid
                sb.append("tag_guid").append(" ,");
                // notebook guid
                sb.append("notebook_guid").append(" ,");
                // Every copied sticker row starts with its three link flags at 0.
                sb.append("0 AS ").append("tag_linked").append(" ,");
                sb.append("0 AS ").append("notebook_linked").append(" ,");
                sb.append("0 AS ").append("notebook_business");
                sb.append(" FROM ").append("smart_tags_table");
                sb.append(";");
                db.execSQL(sb.toString());
                LOG.debugWithThrowable("upgradeToVersion5_6_2:inserted rows from old to new table", null);
                db.execSQL("DROP TABLE " + "smart_tags_table");
                LOG.debugWithThrowable("upgradeToVersion5_6_2:drop old table", null);
                db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "smart_tags_table");
                LOG.debugWithThrowable("upgradeToVersion5_6_2:renamed new table", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        if (oldVersion < 80) {
            upgradeSyncErrorsTable(db);
        }

        if (oldVersion < 81) {
            upgradeLinkedNotebooksUserId(db);
        }

        // Temporary files in the unsaved-notes path are removed on a separate thread. A failure to
        // start that thread is only logged.
        if (oldVersion < 82) {
            try {
                new UnsavedNotesCleanupThread().start();
            } catch (Throwable t) {
                LOG.errorWithThrowable(
                        "... failed to delete temporary files in unsaved notes path", null);
            }
        }
        // NEW UPGRADE LOGIC STARTS FROM HERE
        LOG.infoWithThrowable("Old DB upgrade logic ends, new starts", null);
        // Versions below 85 jump straight to 85; for example, 60 gives 85. From 85 on, the next
        // version is used; for example, 90 gives 91. No step above is gated on 83 or 84.
        int upgradeTo = oldVersion;
        if (oldVersion < 85) {
            // Upgrade from below 85
            upgradeTo = 85;
        } else {
            // continue with the version after oldVersion
            upgradeTo = oldVersion + 1;
        }
        // The upgrade helper gets appContext and this helper's account, and receives the starting
        // version computed above.
        EvernoteDatabaseUpgradeHelper upgradeHelper = new EvernoteDatabaseUpgradeHelper(appContext, account);
        upgradeHelper.upgrade(db, upgradeTo);
        LOG.infoWithThrowable("DB Upgraded in " + (System.currentTimeMillis() - startTime) + " ms", null);
    }

}
