package com.evernote.provider.dbupgrade;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;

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
        switch (version) {
            case 85:
            case 88:
            case 104:
            case 134:
                NotesTableUpgrade.upgrade(db, version);
                LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 126:
                LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 86:
                NotesTableUpgrade.upgrade(db, version);
                LinkedNotesTableUpgrade.upgrade(db, version);
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                SyncStateTableUpgrade.upgrade(db, version);
                UserInfoTableUpgrade.upgrade(db, version);
                SharedNotebookTableUpgrade.upgrade(db, version);
                break;
            case 89:
            case 91:
            case 92:
            case 94:
            case 95:
            case 110:
            case 112:
            case 123:
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            case 90:
                UserInfoTableUpgrade.upgrade(db, version);
                SharedNotebookTableUpgrade.upgrade(db, version);
                break;
            case 93:
                SearchDefinitionsTableUpgrade.upgrade(db, version);
                SearchHistoryTableUpgrade.upgrade(db, version);
                break;
            case 97:
                NotesTableUpgrade.upgrade(db, version);
                LinkedNotesTableUpgrade.upgrade(db, version);
                SyncStateTableUpgrade.upgrade(db, version);
                // The messaging tables and the profile and shared note tables start at 97; messages
                // gets the first layout it has (99), which the 99 step then copies into place.
                MessageThreadsTableUpgrade.createTable(db, version);
                MessageThreadParticipantsTableUpgrade.createTable(db, version);
                MessagesTableUpgrade.createTable(db, 99);
                UserProfileTableUpgrade.createTable(db, version);
                SharedNotesTableUpgrade.createTable(db, version);
                break;
            case 99:
                MessagesTableUpgrade.upgrade(db, version);
                break;
            case 101:
            case 103:
                SharedNotebookTableUpgrade.upgrade(db, version);
                break;
            case 105:
                MessagesTableUpgrade.upgrade(db, version);
                MessageThreadsTableUpgrade.upgrade(db, version);
                break;
            case 111:
            case 119:
            case 120:
                NotesTableUpgrade.upgrade(db, version);
                break;
            case 114:
            case 116:
                SavedSearchesTableUpgrade.upgrade(db, version);
                break;
            case 118:
                NotesTableUpgrade.upgrade(db, version);
                LinkedNotesTableUpgrade.upgrade(db, version);
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                StringGroupingLookupTableUpgrade.upgrade(db, version);
                break;
            case 122:
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                SyncStateTableUpgrade.upgrade(db, version);
                break;
            case 130:
                SpaceTableUpgrade.upgrade(db);
                SpaceNotebookTableUpgrade.upgrade(db);
                SpaceNoteTableUpgrade.upgrade(db);
                SpaceMemberTableUpgrade.upgrade(db);
                break;
            case 131:
                TaskNoteTableUpgrade.upgrade(db, version);
                break;
            default:
                // no layout changed at this version
                break;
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
