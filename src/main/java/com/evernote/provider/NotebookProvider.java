package com.evernote.provider;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.LinkInfo;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.ConvertUtils;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import reminder.FilterMode;
import sync.NotifyMode;
import tiers.NoteMetadata;

/**
 * Reads one account's notebooks: personal ones from the notebooks table, those shared with the
 * account from the remote_notebooks table, the names of its spaces' notebooks from co_space_notebook.
 */
public class NotebookProvider extends AccountDbReader {

    protected NotebookProvider(AbstractAccount account) {
        super(account);
    }

    public static NotebookProvider create(AbstractAccount account) {
        return new NotebookProvider(account);
    }

    private int queryInt(String sql, String... args) {
        return (int) queryLong(sql, args);
    }

    /** The notebook's name; for a linked notebook the name it is shared under; for a space's notebook its name in the space. */
    public String getNotebookName(String guid, boolean linked) {
        if (linked) {
            return queryString("SELECT share_name FROM remote_notebooks WHERE guid=?", guid);
        }
        String name = queryString("SELECT name FROM notebooks WHERE guid=?", guid);
        return name != null ? name : queryString("SELECT name FROM co_space_notebook WHERE guid=?", guid);
    }

    public boolean hasLinkedNotebook(String guid) {
        return queryString("SELECT guid FROM remote_notebooks WHERE guid=?", guid) != null;
    }

    public boolean isLinkedNotebook(String guid) {
        return hasLinkedNotebook(guid);
    }

    public boolean hasNotebook(String guid, boolean linked) {
        return linked ? hasLinkedNotebook(guid)
                : queryString("SELECT guid FROM notebooks WHERE guid=?", guid) != null;
    }

    /** A linked notebook of a business. */
    public boolean isBusinessNotebook(String guid) {
        return queryInt("SELECT business_id FROM remote_notebooks WHERE guid=?", guid) > 0;
    }

    public boolean isBusinessLinkedNotebook(String guid) {
        return isBusinessNotebook(guid);
    }

    /** A linked notebook whose owner (user_id) is this account's user. */
    public boolean isOwnedNotebook(String guid) {
        return queryInt("SELECT user_id FROM remote_notebooks WHERE guid=?", guid) == account.getUserId();
    }

    /** The guid of the notebook a linked notebook stands for. */
    public String getNotebookGuid(String linkedNotebookGuid) {
        return queryString("SELECT notebook_guid FROM remote_notebooks WHERE guid=?", linkedNotebookGuid);
    }

    /** The linked notebook row with that guid and its owner, or null when the account has none. */
    public LinkInfo findLinkInfo(String linkedNotebookGuid) {
        Cursor cursor = db().rawQuery("SELECT * FROM remote_notebooks WHERE guid=?", new String[]{linkedNotebookGuid});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LinkInfo info = new LinkInfo(SyncService.linkedNotebookFromCursor(cursor));
            info.linkedNotebookGuid = linkedNotebookGuid;
            info.ownerUserId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
            return info;
        } finally {
            cursor.close();
        }
    }

    /** The guid of the account's linked notebook that stands for the remote notebook; null when none does. */
    public String getLinkedNotebookGuid(String notebookGuid) {
        return queryString("SELECT guid FROM remote_notebooks WHERE notebook_guid=?", notebookGuid);
    }

    /** The number of notes in the notebook; for a linked notebook, those of the linked notebook with that guid. */
    public int getNoteCount(String guid, boolean linked) {
        return linked ? queryInt("SELECT COUNT(*) FROM linked_notes WHERE linked_notebook_guid=?", guid)
                : queryInt("SELECT COUNT(*) FROM notes WHERE notebook_guid=?", guid);
    }

    /** The total content length (bytes) of the notebook's notes; for a linked notebook, those of the linked notebook with that guid. */
    public long getNotebookSize(String guid, boolean linked) {
        return linked ? queryLong("SELECT SUM(content_length) FROM linked_notes WHERE linked_notebook_guid=?", guid)
                : queryLong("SELECT SUM(content_length) FROM notes WHERE notebook_guid=?", guid);
    }

    /** The guids of the account's personal notebooks; with offlineOnly, only of those kept offline. */
    public List<String> getNotebookGuids(boolean offlineOnly) {
        Cursor cursor = offlineOnly ? db().rawQuery("SELECT guid FROM notebooks WHERE offline=?", new String[]{"1"})
                : db().rawQuery("SELECT guid FROM notebooks", null);
        try {
            List<String> guids = new ArrayList<>();
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
            return guids;
        } finally {
            cursor.close();
        }
    }

    public int getLinkedNotebookCount() {
        return queryInt("SELECT COUNT(*) FROM remote_notebooks");
    }

    /**
     * The permission level stored for a notebook: the permissions column of the linked notebook
     * with that guid or remote notebook guid; 0 when the account keeps none for it.
     */
    public int getPermissionLevel(String guid) {
        return queryInt("SELECT permissions FROM remote_notebooks WHERE guid=? OR notebook_guid=?", guid, guid);
    }

    public int notebookCount() {
        return queryInt("SELECT COUNT(*) FROM notebooks");
    }

    /** Personal notebooks are offline when marked so; linked ones when their sync mode is ALL. */
    public boolean isOffline(String guid, boolean linked) {
        return linked ? queryInt("SELECT sync_mode FROM remote_notebooks WHERE guid=?", guid) == NotifyMode.ALL.getValue()
                : queryInt("SELECT offline FROM notebooks WHERE guid=?", guid) == 1;
    }

    /** Takes the notebook offline or back: personal ones by their offline mark, linked ones by their sync mode. */
    public void setNotebookOffline(String guid, boolean linked, boolean offline) {
        android.content.ContentValues values = new android.content.ContentValues();
        try {
            if (linked) {
                values.put("sync_mode", (offline ? NotifyMode.ALL : NotifyMode.META).getValue());
                account.getDatabase().getWritableDatabase().update("remote_notebooks", values, "guid=?", new String[]{guid});
            } else {
                values.put("offline", offline ? 1 : 0);
                account.getDatabase().getWritableDatabase().update("notebooks", values, "guid=?", new String[]{guid});
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the fragment's offline-notebook upsell, the dialog its onCreateDialog builds for dialogId. */
    public void showOfflineUpsell(android.app.Activity activity, com.evernote.ui.BetterFragment<?> fragment, int dialogId, logging.TaggedLogger logger, String notebookGuid) {
        logger.infoWithThrowable("showOfflineUpsell: dialog " + dialogId + ", notebook " + notebookGuid, null);
        fragment.betterShowDialog(dialogId);
    }

    /** Whether a stack of that name exists among the business notebooks, or else the personal ones. */
    public boolean stackExists(String stack, boolean business) {
        return business ? queryString("SELECT stack FROM remote_notebooks WHERE business_id>0 AND stack=?", stack) != null
                : queryString("SELECT stack FROM notebooks WHERE stack=?", stack) != null;
    }

    /** The names of the business notebooks' stacks, in order. */
    public List<String> getBusinessStacks() {
        Cursor cursor = db().rawQuery("SELECT DISTINCT stack FROM remote_notebooks"
                + " WHERE business_id>0 AND stack IS NOT NULL ORDER BY stack", null);
        try {
            List<String> stacks = new ArrayList<>();
            while (cursor.moveToNext()) {
                stacks.add(cursor.getString(0));
            }
            return stacks;
        } finally {
            cursor.close();
        }
    }

    /** The stored row of a linked notebook, or null when the account has no such linked notebook. */
    public LinkedNotebookRow getLinkedNotebook(String guid) {
        Cursor cursor = db().rawQuery("SELECT guid, share_name, share_key, notebook_guid, business_id, permissions,"
                + " sync_mode, subscription_settings, note_count FROM remote_notebooks WHERE guid=?", new String[]{guid});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LinkedNotebookRow row = new LinkedNotebookRow();
            row.guid = cursor.getString(0);
            row.shareName = cursor.getString(1);
            row.name = row.shareName;
            row.shareKey = cursor.getString(2);
            row.notebookGuid = cursor.getString(3);
            row.secondaryGuid = row.notebookGuid;
            row.businessId = cursor.getInt(4);
            row.metadata = ConvertUtils.restrictionsFromInt(cursor.getInt(5));
            row.notifyMode = NotifyMode.Companion.fromValue(cursor.getInt(6));
            FilterMode filterMode = FilterMode.Companion.fromValue(cursor.getInt(7));
            row.filterMode = filterMode != null ? filterMode : FilterMode.NONE;
            row.hasNotes = cursor.getInt(8) > 0
                    || queryString("SELECT guid FROM linked_notes WHERE linked_notebook_guid=? LIMIT 1", guid) != null;
            return row;
        } finally {
            cursor.close();
        }
    }

    public LinkedNotebookRow linkedNotebook(String guid) {
        return getLinkedNotebook(guid);
    }

    /** The linked notebook with its restrictions (metadata) and remote notebook guid. */
    public LinkedNotebookRow getLinkedNotebookRow(String guid) {
        return getLinkedNotebook(guid);
    }

    /** The stored row of a personal notebook, or null when the account has no such notebook. */
    public NotebookRow notebook(String guid) {
        String name = queryString("SELECT name FROM notebooks WHERE guid=?", guid);
        if (name == null) {
            return null;
        }
        NotebookRow row = new NotebookRow();
        row.guid = guid;
        row.name = name;
        row.hasNotes = queryString("SELECT guid FROM notes WHERE notebook_guid=? LIMIT 1", guid) != null;
        return row;
    }

    /** The stack the notebook is filed under; completes empty for a notebook outside any stack. */
    public Observable<String> queryGuid(final String guid, final boolean linked) {
        return Observable.fromCallable(() -> {
            String stack = queryString("SELECT stack FROM " + (linked ? "remote_notebooks" : "notebooks") + " WHERE guid=?", guid);
            return stack == null ? "" : stack;
        }).filter(stack -> !stack.isEmpty());
    }

    /** The accounts of this process that hold the notebook, personal or linked; looked up on subscription. */
    public Observable<AbstractAccount> observeAccountForNotebook(final String guid) {
        return Observable.defer(() -> Observable.fromIterable(ServiceLocator.accountManager().getAccounts()))
                .filter(a -> a.notebookHelper().hasNotebook(guid, false) || a.notebookHelper().hasNotebook(guid, true));
    }

    /** How many users the notebook is shared with (rows of shared_nb); a linked notebook by its remote notebook guid. */
    public Single<Integer> getShareCount(final String guid, final boolean linked) {
        return Single.fromCallable(() -> {
            String notebookGuid = linked ? getNotebookGuid(guid) : guid;
            return notebookGuid == null ? 0 : queryInt("SELECT COUNT(*) FROM shared_nb WHERE notebook_guid=?", notebookGuid);
        });
    }

    /** When the notebook was last synced: no table keeps a time per notebook, so the account's last sync. */
    public long lastSyncedTime(String guid, boolean linked) {
        return account.getAccountInfo().getLastSyncTime();
    }

    /** Records when the notebook was last viewed; no notebook table has a column for it, so the account's settings keep it. */
    public void updateLastViewed(String guid, boolean linked, long time) {
        account.getAccountInfo().getPrefs().edit().putLong("last_viewed_" + (linked ? "linked_" : "") + guid, time).apply();
    }

    /** The notes of the notebook changed since it was last viewed (updateLastViewed). */
    public int getUnreadCount(String guid, boolean linked) {
        long lastViewed = account.getAccountInfo().getPrefs().getLong("last_viewed_" + (linked ? "linked_" : "") + guid, 0L);
        return linked ? queryInt("SELECT COUNT(*) FROM linked_notes WHERE linked_notebook_guid=? AND updated>?", guid, String.valueOf(lastViewed))
                : queryInt("SELECT COUNT(*) FROM notes WHERE notebook_guid=? AND updated>?", guid, String.valueOf(lastViewed));
    }

    // Notebooks that have a shortcut, as the shortcut list last found them.
    private final java.util.Set<String> shortcutNotebooks = new java.util.HashSet<>();

    public void addNotebookShortcut(String guid) {
        shortcutNotebooks.add(guid);
    }

    public void removeNotebookShortcut(String guid) {
        shortcutNotebooks.remove(guid);
    }

    /** Drops what this cache holds for the notebook. */
    public void removeNotebook(String guid) {
        shortcutNotebooks.remove(guid);
    }

    /** The notebook's state as the account's settings keep it (key named after the member); 0 when none is stored. */
    public int notebookState(String guid) {
        return account.getAccountInfo().getPrefs().getInt("notebook_state_" + guid, 0);
    }

    /** How many of the account's notebooks are shared with someone. */
    public int getSharedNotebookCount() {
        return queryInt("SELECT COUNT(DISTINCT notebook_guid) FROM shared_nb");
    }

    /** The notebook's name as a notebook row; personal or linked as the account's tables say. */
    public NotebookMeta getNotebookMeta(String guid) {
        NotebookMeta meta = new NotebookMeta();
        String name = getNotebookName(guid, isLinkedNotebook(guid));
        if (name != null) {
            meta.mNotebookName = name;
        }
        return meta;
    }

    /**
     * Tells the observers of the notebook's rows that they changed, so what shows it reads it again;
     * observer and syncToNetwork go to ContentResolver.notifyChange as given. Runs on subscription.
     */
    public Completable refreshNotebook(final String guid, final ContentObserver observer, final boolean syncToNetwork) {
        return Completable.fromAction(() -> Evernote.getAppContext().getContentResolver().notifyChange(
                ProviderContract.Notebooks.CONTENT_URI.buildUpon().appendPath(guid).build(), observer, syncToNetwork));
    }

    /** The search query that limits a search to the notebook: notebook:"name". */
    public String getNotebookSearchQuery(String guid, boolean linked) {
        return "notebook:\"" + getNotebookName(guid, linked) + "\"";
    }

    /**
     * The record of notebook guid: a personal notebook is its own remote notebook, a linked notebook
     * stands for the notebook it links to. Null when neither is stored.
     */
    public NotebookInfo getNotebookInfo(String guid) {
        NotebookInfo info = new NotebookInfo();
        info.guid = guid;
        if (hasNotebook(guid, false)) {
            info.remoteGuid = guid;
        } else if (hasLinkedNotebook(guid)) {
            info.remoteGuid = getNotebookGuid(guid);
            info.restricted = !ConvertUtils.canCreateNote(ConvertUtils.restrictionsFromInt(getPermissionLevel(guid)));
        } else {
            return null;
        }
        return info;
    }

    /**
     * The intent that opens the note list of the notebook with that guid and name; with the
     * "fd_share_notebook" extra set, the list then offers to share the notebook.
     */
    public Intent getShareNotebookIntent(String guid, String name) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
        intent.putExtra("FILTER_BY", 2);
        intent.putExtra("KEY", guid);
        intent.putExtra("NAME", name);
        return intent;
    }

    /** A stored notebook: its guid here, the guid of the notebook on the service, and whether new notes may go in it. */
    public static class NotebookInfo {
        public String guid;
        public String remoteGuid;
        /** A linked notebook whose permissions forbid creating notes in it. */
        public boolean restricted;
    }

    /** A notebook's name (empty when it is not stored). */
    public static class NotebookMeta {
        public String mNotebookName = "";
    }

    /** A row of the notebooks table. */
    public static class NotebookRow {
        public String guid;
        public String name;
        public boolean hasNotes;
        /** The list position to reopen at; no table keeps one, so the list opens at the top. */
        public int lastPosition;
    }

    /** A row of the remote_notebooks table. */
    public static class LinkedNotebookRow {
        public String guid;
        public String shareName;
        /** The name it is shared under (share_name). */
        public String name;
        public String shareKey;
        public String notebookGuid;
        /** The remote notebook guid (notebook_guid). */
        public String secondaryGuid;
        public int businessId;
        /** The restrictions decoded from the permissions column. */
        public NoteMetadata metadata;
        /** The sync mode (sync_mode); null for an unknown value. */
        public NotifyMode notifyMode;
        /** How reminders reach this user (subscription_settings). */
        public FilterMode filterMode;
        public boolean hasNotes;
        /** The list position to reopen at; no table keeps one, so the list opens at the top. */
        public int lastPosition;
    }

    /**
     * Moves a notebook from its local guid to the guid the service assigned: its row, its notes and
     * its shortcuts. Returns whether any row changed; nothing changes when either guid is missing or
     * both are equal.
     */
    public boolean updateBackingGuid(String localGuid, String serviceGuid) {
        if (localGuid == null || serviceGuid == null || localGuid.equals(serviceGuid)) {
            return false;
        }
        android.database.sqlite.SQLiteDatabase db;
        try {
            db = account.getDatabase().getWritableDatabase();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] where = {localGuid};
        android.content.ContentValues notebook = new android.content.ContentValues();
        notebook.put("guid", serviceGuid);
        android.content.ContentValues notes = new android.content.ContentValues();
        notes.put("notebook_guid", serviceGuid);
        android.content.ContentValues shortcuts = new android.content.ContentValues();
        shortcuts.put("identifier", serviceGuid);
        int changed = db.update("notebooks", notebook, "guid=?", where)
                + db.update("notes", notes, "notebook_guid=?", where)
                + db.update("shortcuts", shortcuts, "identifier=?", where);
        if (shortcutNotebooks.remove(localGuid)) {
            shortcutNotebooks.add(serviceGuid);
        }
        return changed > 0;
    }
}
