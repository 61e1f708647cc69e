package com.evernote.client;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.provider.NotebookProvider;
import com.evernote.ui.notebook.NotebookInfoLoader;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands out the service sessions of the accounts, and is the service that the app's account
 * commands (log out, tag changes, notebook changes) are sent to as intents.
 */
public class EvernoteService extends Service {

    /** Commands run one at a time, off the main thread. */
    private static final ExecutorService COMMANDS = Executors.newSingleThreadExecutor();

    /** Scheme and separator put before a service host to make its URL: the custom service's scheme when one is set. */
    public static String getUrlPrefix() {
        String custom = com.evernote.ui.helper.ServiceHostProvider.getCustomServiceUrl();
        return custom != null ? custom.substring(0, custom.indexOf("://") + 3) : "https://";
    }

    public static EvernoteSession getSession(AbstractAccount account) {
        return new EvernoteSession(account);
    }

    public static EvernoteSession getSession(Context context, AppAccountInfo accountInfo) {
        return getSession(accountInfo.getAccount());
    }

    /** The session a notebook's notes are reached through: the business one for a business notebook. */
    public static NoteStoreClient getNotebookSession(AbstractAccount account, String notebookGuid, int flags) {
        EvernoteSession session = getSession(account);
        BusinessSession business = account.getProviderCache().isBusinessNotebook(notebookGuid)
                ? session.getBusinessSession() : null;
        return business != null ? business : session;
    }

    /**
     * The notebook a note list shows, read from the account's database: its guid, name and whether it is linked
     * (and a business one). The list passes 0 as flags; none is defined.
     */
    public static NotebookInfoLoader.NotebookInfo queryNotebookInfo(AbstractAccount account, String notebookGuid, int flags) {
        NotebookProvider provider = account.notebookHelper();
        NotebookInfoLoader.NotebookInfo info = new NotebookInfoLoader.NotebookInfo();
        info.guid = notebookGuid;
        info.linked = provider.isLinkedNotebook(notebookGuid);
        info.business = info.linked && provider.isBusinessNotebook(notebookGuid);
        info.linkedBusiness = info.business;
        info.name = provider.getNotebookName(notebookGuid, info.linked);
        return info;
    }

    /**
     * The key as the account holds it: a remote notebook guid that one of the account's linked notebooks stands for
     * becomes that linked notebook's guid; any other key stays as it is. The list passes 0 as flags; none is defined.
     */
    public static String toScopedKey(AbstractAccount account, @Nullable String key, int flags) {
        if (key == null) {
            return null;
        }
        String linkedGuid = account.notebookHelper().getLinkedNotebookGuid(key);
        return linkedGuid != null ? linkedGuid : key;
    }

    /**
     * A sync command for the account, started later through {@link #start}. The
     * notebook, its linked flag and the values travel along with the reasons.
     */
    public static Intent createSyncIntent(AbstractAccount account, String[] reasons, String notebookGuid,
                                          boolean linked, @Nullable int[] values) {
        Intent intent = new Intent("com.obnevio.action.SYNC");
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        intent.putExtra("reason", TextUtils.join(",", reasons));
        intent.putExtra("notebook_guid", notebookGuid);
        intent.putExtra("is_linked", linked);
        intent.putExtra("values", values);
        return intent;
    }

    /** Sends the intent to this service. */
    public static void start(Intent intent) {
        Context context = Evernote.getAppContext();
        context.startService(new Intent(intent).setClass(context, EvernoteService.class));
    }

    /**
     * Sets a note's tags to newTags (by name): a name with no tag yet gets a new dirty tag, the
     * note's tag rows are replaced and the note is marked dirty for the next sync. linkedNotebookGuid
     * is null for the account's own notes. oldTags are the tags the note had.
     */
    public static void updateNoteTags(AbstractAccount account, String noteGuid, @Nullable String linkedNotebookGuid,
                                      java.util.List<String> oldTags, java.util.List<String> newTags) {
        boolean linked = linkedNotebookGuid != null;
        String tagTable = linked ? "linked_tags_table" : "tags_table";
        String noteTagTable = linked ? "linked_note_tag" : "note_tag";
        android.database.sqlite.SQLiteDatabase db;
        try {
            db = account.getDatabase().getWritableDatabase();
        } catch (IOException e) {
            // the account's database is closed (account removed): as NoteFlagTask does
            throw new IllegalStateException(e);
        }
        db.beginTransaction();
        try {
            db.delete(noteTagTable, "note_guid=?", new String[]{noteGuid});
            for (String name : newTags) {
                String tagGuid = null;
                android.database.Cursor cursor = linked
                        ? db.query(tagTable, new String[]{"guid"}, "name=? AND linked_notebook_guid=?",
                                new String[]{name, linkedNotebookGuid}, null, null, null)
                        : db.query(tagTable, new String[]{"guid"}, "name=?", new String[]{name}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        tagGuid = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
                if (tagGuid == null) {
                    tagGuid = java.util.UUID.randomUUID().toString();
                    ContentValues tag = new ContentValues();
                    tag.put("guid", tagGuid);
                    tag.put("name", name);
                    tag.put("usn", 0);
                    tag.put("dirty", 1);
                    if (linked) {
                        tag.put("linked_notebook_guid", linkedNotebookGuid);
                    }
                    db.insert(tagTable, null, tag);
                }
                ContentValues row = new ContentValues();
                row.put("note_guid", noteGuid);
                row.put("tag_guid", tagGuid);
                if (linked) {
                    row.put("linked_notebook_guid", linkedNotebookGuid);
                }
                db.insertWithOnConflict(noteTagTable, null, row, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
            }
            ContentValues dirty = new ContentValues();
            dirty.put("dirty", 1);
            db.update(linked ? "linked_notes" : "notes", dirty, "guid=?", new String[]{noteGuid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The tags screen watches the tags' address.
        Evernote.getAppContext().getContentResolver().notifyChange(com.evernote.publicinterface.ProviderContract.Tags.CONTENT_URI, null);
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent, int flags, final int startId) {
        COMMANDS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        handleCommand(intent);
                    }
                } catch (IOException e) {
                    Log.e("EvernoteService", "Command " + intent.getAction() + " failed", e);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handleCommand(Intent intent) throws IOException {
        AccountManager accountManager = ServiceLocator.accountManager();
        AbstractAccount account = accountManager.getAccountFromIntent(intent);
        String action = intent.getAction();
        if ("com.obnevio.action.SYNC".equals(action)) {
            SyncService.requestSync(this, new SyncService.SyncOptions(account, false, SyncService.SyncMode.MANUAL, true),
                    intent.getStringExtra("reason"));
        } else if ("com.obnevio.action.RENAME_TAG".equals(action)) {
            // The renamed tag is marked dirty so the next sync sends the new name.
            ContentValues values = new ContentValues();
            values.put("name", intent.getStringExtra("tag_name"));
            values.put("dirty", 1);
            account.getDatabase().getWritableDatabase().update("tags_table", values, "guid=?",
                    new String[]{intent.getStringExtra("tag_guid")});
            getContentResolver().notifyChange(com.evernote.publicinterface.ProviderContract.Tags.CONTENT_URI, null);
            SyncService.requestSync(this, null, "EvernoteService rename tag");
        } else if ("com.obnevio.action.DELETE_TAG".equals(action)) {
            // The tag leaves its notes, which are marked dirty so the next sync sends their tags, then the tags.
            String tagGuid = intent.getStringExtra("tag_guid");
            android.database.sqlite.SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues dirty = new ContentValues();
                dirty.put("dirty", 1);
                db.update("notes", dirty, "guid IN (SELECT note_guid FROM note_tag WHERE tag_guid=?)", new String[]{tagGuid});
                db.delete("note_tag", "tag_guid=?", new String[]{tagGuid});
                db.delete("tags_table", "guid=?", new String[]{tagGuid});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContentResolver().notifyChange(com.evernote.publicinterface.ProviderContract.Tags.CONTENT_URI, null);
            sendBroadcast(new Intent("com.obnevio.action.TAG_DELETED").putExtra("guid", tagGuid));
            SyncService.requestSync(this, null, "EvernoteService delete tag");
        } else if ("com.obnevio.action.DELETE_NOTEBOOK".equals(action)) {
            // The deleted notebook is marked dirty so the next sync sends the deletion.
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("dirty", 1);
            account.getDatabase().getWritableDatabase().update("notebooks", values, "guid=?",
                    new String[]{intent.getStringExtra("guid")});
            sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_UPDATED"));
            SyncService.requestSync(this, null, "EvernoteService delete notebook");
        } else if ("com.obnevio.action.SAVE_NOTEBOOK".equals(action)) {
            // A notebook without a guid is new and gets one; the saved notebook is marked dirty so the
            // next sync sends it. A linked notebook's row (its name is share_name) is in remote_notebooks.
            boolean linked = intent.getBooleanExtra("is_linked", false);
            String table = linked ? "remote_notebooks" : "notebooks";
            String guid = intent.getStringExtra("guid");
            ContentValues values = new ContentValues();
            values.put(linked ? "share_name" : "name", intent.getStringExtra("name"));
            values.put("stack", intent.getStringExtra("stack"));
            values.put("dirty", 1);
            if (linked && intent.hasExtra("workspace")) {
                values.put("workspace_association_dirty", 1);
            }
            android.database.sqlite.SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            if (guid == null) {
                guid = Evernote.generateUuid();
                values.put("guid", guid);
                values.put("usn", 0);
                db.insert(table, null, values);
            } else {
                db.update(table, values, "guid=?", new String[]{guid});
                // A list showing the notebook titles itself with the saved name.
                SyncService.postEvent(new SyncEvent.NotebookRenamed(account, guid, intent.getStringExtra("name")), true);
            }
            if (intent.hasExtra("offline")) {
                account.notebookHelper().setNotebookOffline(guid, linked, intent.getBooleanExtra("offline", false));
            }
            if (intent.hasExtra("workspace")) {
                // The one workspace of the notebook (for a linked notebook, of the notebook it links to); none when null.
                String notebookGuid = linked ? account.notebookHelper().getNotebookGuid(guid) : guid;
                db.delete("workspaces_to_notebook", "notebook_guid=?", new String[]{notebookGuid});
                if (intent.getStringExtra("workspace") != null) {
                    ContentValues row = new ContentValues();
                    row.put("notebook_guid", notebookGuid);
                    row.put("workspace_guid", intent.getStringExtra("workspace"));
                    db.insert("workspaces_to_notebook", null, row);
                }
            }
            // The local save is told with the notebook's guid and name, and whether it is new.
            sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED").putExtra("guid", guid)
                    .putExtra("name", intent.getStringExtra("name"))
                    .putExtra("EXTRA_IS_NEW_NOTEBOOK", intent.getStringExtra("guid") == null));
            sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_UPDATED"));
            SyncService.requestSync(this, null, "EvernoteService save notebook");
        } else if ("com.obnevio.action.LOG_OUT".equals(action)) {
            account.getAccountInfo().clearAuth();
            accountManager.removeAccount(account);
            ServiceLocator.foregroundSync().removeAccount(account.getAccountInfo()); // a next sign-in syncs at once
            com.obnevio.websocket.service.WebSocketService.resetBadgeCounts(); // the next user's count starts from 0
            com.obnevio.discoveryinxiang.util.UserProfileManager.getInstance().clearUserInfo(); // nor the profile
            sendBroadcast(new Intent("com.obnevio.action.LOGOUT_DONE.V2"));
            // The app starts over on its main screen, which sends a signed-out user to the sign-in screen; the
            // screens left behind (the settings with its signing-out progress) go with their task.
            startActivity(new Intent(this, com.obnevio.eldaren.activity.EldarenMainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
