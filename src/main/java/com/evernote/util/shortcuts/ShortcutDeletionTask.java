/*
 * Deletes the account's shortcut rows that match one identifier and shortcut type on a background
 * thread. Then, on the main thread, it starts a sync if any row went and calls the listener if one
 * was given. The constructor settles the identifier, and doInBackground rewrites it for a linked
 * notebook before the delete. A deletion also lowers the stored shortcut count, marks the notebook
 * cache dirty and broadcasts a shortcuts-updated intent.
 */
package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ConnectionHelper;

import broadcast.Broadcaster;
import logging.TaggedLogger;

/**
 * Removes the shortcut of a notebook, stack, tag or note in the background; the counterpart of
 * ShortcutAdditionTask.
 */
public final class ShortcutDeletionTask extends AsyncTask<Void, Void, Boolean> {
    private static final TaggedLogger LOG = TaggedLogger.forClass(ShortcutDeletionTask.class);

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final AbstractAccount account;
    private final ShortcutType shortcutType;
    /**
     * Not final: doInBackground may replace it for a linked notebook.
     */
    private String identifier;
    /**
     * Only checked for being non-empty; its value takes no part in the lookup or the delete.
     */
    private final String linkedNotebookGuid;
    private final ConnectionHelper.ConnectionListener callback;

    public ShortcutDeletionTask(Context context, AbstractAccount account, @NonNull ShortcutType shortcutType, String identifier,
                                String linkedNotebookGuid, String secondaryIdentifier, ConnectionHelper.ConnectionListener callback) {
        this.context = context;
        this.account = account;
        this.shortcutType = shortcutType;
        // Without a primary value the filter's secondary value names the item.
        this.identifier = TextUtils.isEmpty(identifier) ? secondaryIdentifier : identifier;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // As on addition, a linked notebook's shortcut is keyed by the guid the account maps it to.
            if (shortcutType == ShortcutType.NOTEBOOK && !TextUtils.isEmpty(linkedNotebookGuid)) {
                identifier = account.notebookHelper().getLinkedNotebookGuid(identifier);
            }
            int deleted = account.getNoteCache().delete(ProviderContract.Shortcuts.CONTENT_URI,
                    "identifier=? AND shortcut_type=?", new String[]{identifier, shortcutType.getValue()});
            // The count, the cache flag and the broadcast change only when at least one row was
            // deleted.
            if (deleted > 0) {
                // Clamped at zero: a stored count of 1 with 2 rows deleted gives 0, not -1.
                account.info().setShortcutCount(Math.max(0, account.info().getShortcutCount() - deleted), true);
                account.getNotebookCache().setDirty(true);
                Broadcaster.send(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
            }
            return deleted > 0;
        } catch (Exception ex) {
            LOG.errorWithThrowable("error removing shortcut", ex);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean removed) {
        // The Boolean from doInBackground is never null, so unboxing it here holds.
        if (removed) {
            ConnectionHelper.startSync(context, "Shortcuts deletion task");
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
