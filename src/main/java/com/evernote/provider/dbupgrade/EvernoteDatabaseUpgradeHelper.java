package com.evernote.provider.dbupgrade;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.cooperation.SpaceMemberTableUpgrade;
import app.cooperation.SpaceNoteTableUpgrade;
import app.cooperation.SpaceNotebookTableUpgrade;
import app.cooperation.SpaceTableUpgrade;
import logging.TaggedLogger;

/**
 * The upgrade chain from schema version 85 on: every version from the first one to run up to the
 * current one (140) is applied in turn, each step rebuilding or adding the tables whose layout
 * changed at that version (the versions the table upgrade classes handle). Tables that only know
 * their current layout are added at the end when missing.
 */
public class EvernoteDatabaseUpgradeHelper {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(EvernoteDatabaseUpgradeHelper.class);

    /** The schema version AccountDbHelper hands to SQLiteOpenHelper. */
    private static final int CURRENT_VERSION = 140;

    /** A table's upgrade to one version. */
    private interface Step {
        void upgrade(SQLiteDatabase db, int version);
    }

    /**
     * Each table upgrade with the versions at which its layout changed; the steps of one version
     * run in this order.
     */
    private static final Map<Step, List<Integer>> STEPS = new LinkedHashMap<>();

    static {
        STEPS.put(NotesTableUpgrade::upgrade, Arrays.asList(85, 86, 88, 97, 104, 111, 118, 119, 120, 134));
        STEPS.put(LinkedNotesTableUpgrade::upgrade, Arrays.asList(85, 86, 88, 97, 104, 118, 126, 134));
        STEPS.put(RemoteNotebooksTableUpgrade::upgrade, Arrays.asList(86, 89, 91, 92, 94, 95, 110, 112, 118, 122, 123));
        STEPS.put(SyncStateTableUpgrade::upgrade, Arrays.asList(86, 97, 122));
        STEPS.put(UserInfoTableUpgrade::upgrade, Arrays.asList(86, 90));
        STEPS.put(SharedNotebookTableUpgrade::upgrade, Arrays.asList(86, 90, 103));
        STEPS.put(SearchDefinitionsTableUpgrade::upgrade, Arrays.asList(93));
        STEPS.put(SearchHistoryTableUpgrade::upgrade, Arrays.asList(93));
        STEPS.put(MessagesTableUpgrade::upgrade, Arrays.asList(99, 105));
        STEPS.put(MessageThreadsTableUpgrade::upgrade, Arrays.asList(105));
        STEPS.put(SavedSearchesTableUpgrade::upgrade, Arrays.asList(114, 116));
        STEPS.put(StringGroupingLookupTableUpgrade::upgrade, Arrays.asList(118));
        STEPS.put(TaskNoteTableUpgrade::upgrade, Arrays.asList(131));
    }

    private final Context context;
    private final AbstractAccount account;

    public EvernoteDatabaseUpgradeHelper(Context context, AbstractAccount account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Applies every version step from firstVersion up to the current version.
     */
    public void upgrade(SQLiteDatabase db, int firstVersion) throws SQLException {
        for (int version = firstVersion; version <= CURRENT_VERSION; version++) {
            LOGGER.debugWithThrowable("upgrading to version " + version, null);
            upgradeToVersion(db, version);
        }
        createMissingTables(db);
    }

    private void upgradeToVersion(SQLiteDatabase db, int version) throws SQLException {
        for (Map.Entry<Step, List<Integer>> step : STEPS.entrySet()) {
            if (step.getValue().contains(version)) {
                step.getKey().upgrade(db, version);
            }
        }
        if (version == 97) {
            // The messaging tables and the profile and shared note tables start at 97; messages
            // gets the first layout it has (99), which the 99 step then copies into place.
            MessageThreadsTableUpgrade.createTable(db, version);
            MessageThreadParticipantsTableUpgrade.createTable(db, version);
            MessagesTableUpgrade.createTable(db, 99);
            UserProfileTableUpgrade.createTable(db, version);
            SharedNotesTableUpgrade.createTable(db, version);
        } else if (version == 101) {
            // Needs the account whose database this is, which the static steps above do not get.
            SharedNotebookTableUpgrade.removeAccountRows(db, account);
        } else if (version == 130) {
            SpaceTableUpgrade.upgrade(db);
            SpaceNotebookTableUpgrade.upgrade(db);
            SpaceNoteTableUpgrade.upgrade(db);
            SpaceMemberTableUpgrade.upgrade(db);
        }
    }

    /**
     * Adds the tables that only know their current layout (each CREATE ... IF NOT EXISTS), so a
     * database from before their time gets them.
     */
    private static void createMissingTables(SQLiteDatabase db) throws SQLException {
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        LinkedTagsTableUpgrade.createTable(db);
        DataLossReportsTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
    }
}
