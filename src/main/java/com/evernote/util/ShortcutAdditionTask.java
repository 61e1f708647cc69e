/*
 * Adds one shortcut row through the content provider and reports the outcome. Both constructors
 * fill the type, identifier and linked-notebook fields. The intent constructor also reads the
 * current shortcut map and, at the limit, sets tooManyShortcuts and calls the callback right away.
 * doBackgroundWork resolves linked identifiers, inserts the row, then on success runs the
 * provider's reorder update on the other rows and updates the account's shortcut data, recording
 * the outcome in succeeded and alreadyExists. onPostExecute reads those flags to toast, sync and
 * call the callback; a caller that runs doBackgroundWork directly gets no onPostExecute and checks
 * backgroundWorkCompletedSuccessfully instead.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;
import broadcast.Broadcaster;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.TagHelper;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.eldaren.R;

import java.util.Map;

import logging.TaggedLogger;
import text2.LayoutUtils;

/**
 * Adds a shortcut for a notebook, stack, tag or note in the background.
 */
public final class ShortcutAdditionTask extends AsyncTask<Void, Void, Void>
{
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ShortcutAdditionTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private AbstractAccount account;
    /**
     * Null-checked before each switch and before it is written into the row.
     */
    private @Nullable
    ShortcutType shortcutType;
    /**
     * A guid for most types or the stack name for stacks; for a linked notebook it is replaced in
     * the background by the guid that notebookHelper returns.
     */
    private String identifier;
    private String linkedNotebookGuid;
    /**
     * Selects the linked-identifier resolution in doBackgroundWork.
     */
    private boolean isLinked;
    private ConnectionHelper.ConnectionListener callback;
    /**
     * The three outcome flags are written off the UI thread (tooManyShortcuts in the constructor)
     * and read in onPostExecute.
     */
    private boolean succeeded;
    private boolean alreadyExists;
    private boolean tooManyShortcuts;

    /**
     * Takes the values as given; no shortcut limit check runs, so tooManyShortcuts stays false.
     */
    public ShortcutAdditionTask(Context context, AbstractAccount account, @NonNull ShortcutType shortcutType, String identifier, String linkedNotebookGuid, boolean isLinked, ConnectionHelper.ConnectionListener callback)
    {
        this.context = context;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.account = account;
        this.callback = callback;
        this.isLinked = isLinked;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public ShortcutAdditionTask(Context context, AbstractAccount account, Intent intent, ConnectionHelper.ConnectionListener callback)
    {
        this.context = context;
        this.account = account;
        this.callback = callback;
        // Read before anything else so its size can be compared with the limit below.
        Map<String, String> shortcuts = account.getNotebookCache().shortcutMap();
        shortcutType = ShortcutType.Companion.fromValue(intent.getStringExtra("TYPE"));
        identifier = intent.getStringExtra("guid");
        linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
        boolean isLinkedFlag = intent.getBooleanExtra("is_linked_flag", false);
        // Linked if a linked notebook guid is present or the flag is set. Example: guid "g1" with
        // linked_notebook_guid "ln" gives isLinked true; the NOTEBOOK case then clears
        // linkedNotebookGuid but isLinked stays true, so the background step resolves "g1" through
        // notebookHelper.
        isLinked = !TextUtils.isEmpty(linkedNotebookGuid) || isLinkedFlag;
        if (shortcutType != null) {
            switch (shortcutType) {
                case STACK:
                    identifier = intent.getStringExtra("stack_name");
                    break;
                case NOTEBOOK:
                    linkedNotebookGuid = null;
                    break;
                default:
                    break;
            }
        }

        LOG.debugWithThrowable("attempting to add shortcut...", null);
        // At 250 or more existing shortcuts the user is warned and the callback notified. The
        // task then adds nothing when executed.
        if (shortcuts.size() >= 250) {
            tooManyShortcuts = true;
            Tracker.trackEvent("internal_android_click", "ShortcutsFragment", "tooManyShortcuts", 0L);
            ToastUtils.showWithGravity(R.string.shortcuts_too_many_title, Toast.LENGTH_LONG, ToastUtils.DEFAULT_VALUE);
            if (this.callback != null)
            {
                this.callback.onComplete();
            }
            // Returning here also skips the addShortcut tracking event, and the callback has
            // already been called.
            return;
        }
        LOG.debugWithThrowable(LayoutUtils.newBuilder("current shortcuts: ").append(shortcuts.size()).toString(), null);
        Tracker.trackEvent("internal_android_click", "ShortcutsFragment", "addShortcut" + this.shortcutType, 0L);
    }

    public boolean backgroundWorkCompletedSuccessfully()
    {
        return succeeded;
    }

    /**
     * Always returns null; the result is left in succeeded and alreadyExists. On the early return
     * both stay false.
     */
    public Void doBackgroundWork(boolean doPostExecuteStuff)
    {
        if (context == null || tooManyShortcuts)
        {
            return null;
        }

        if (isLinked && shortcutType != null)
        {
            switch (shortcutType)
            {
                case NOTEBOOK:
                    identifier = account.notebookHelper().getLinkedNotebookGuid(identifier);
                    break;
                case TAG:
                    // For a business user whose business id equals the tag's owner, the tag is
                    // stored without a linked notebook guid; otherwise the guid from the link info
                    // is used.
                    TagHelper.LinkInfo info = account.tags().getLinkInfo(identifier);
                    if (account.info().isBusinessUser() && account.info().getBusinessId() == info.ownerId)
                    {
                        linkedNotebookGuid = null;
                        break;
                    }
                    linkedNotebookGuid = info.linkedNotebookGuid;
                    break;
                case NOTE:
                    // Only a non-empty linked guid is converted; an empty one is left as is and
                    // not written below only if null.
                    if (!TextUtils.isEmpty(linkedNotebookGuid))
                    {
                        linkedNotebookGuid = account.notebookHelper().getLinkedNotebookGuid(linkedNotebookGuid);
                    }
                    break;
                default:
                    break;
            }
        }

        ContentValues values = new ContentValues();
        // New shortcuts get order 1; the reorder update below then runs on every row except this
        // one, matched by identifier and type.
        values.put("shortcut_order", 1);
        if (shortcutType != null)
        {
            values.put("shortcut_type", shortcutType.getValue());
        }
        if (identifier != null)
        {
            values.put("identifier", identifier);
        }
        else if (shortcutType != null)
        {
            // Without an identifier the type's value identifies the shortcut
            values.put("identifier", shortcutType.getValue());
        }

        // The linked guid is written only for accounts that are not business users.
        if (linkedNotebookGuid != null && !account.info().isBusinessUser())
        {
            values.put("linked_notebook_guid", linkedNotebookGuid);
        }
        try
        {
            // A null Uri from insert is read as a duplicate: alreadyExists is set and none of the
            // reorder or account updates run.
            if (context.getContentResolver().insert(ProviderContract.Shortcuts.CONTENT_URI, values) != null)
            {
                context.getContentResolver().update(ProviderContract.Shortcuts.REORDER_URI, null, "not (identifier= ? AND shortcut_type= ?)", new String[]{identifier, shortcutType.getValue()});

                account.info().setShortcutsUpdateTime(System.currentTimeMillis());
                account.getNotebookCache().setDirty(true);
                account.info().setShortcutCount(account.info().getShortcutCount() + 1, true);
                if (doPostExecuteStuff)
                {
                    // Tells the UI to refresh the shortcuts, as ProviderUtils does after a removal.
                    Broadcaster.send(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            }
            else
            {
                alreadyExists = true;
            }

            // Set in both branches, so a duplicate also counts as success for
            // backgroundWorkCompletedSuccessfully.
            succeeded = true;
        }
        catch (Exception ex)
        {
            LOG.errorWithThrowable("error adding shortcut", ex);
            // On an exception alreadyExists keeps its value and onPostExecute shows no toast and
            // starts no sync, but still calls the callback.
            succeeded = false;
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // Passes true so the shortcuts-updated broadcast is sent after a successful insert.
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (tooManyShortcuts)
        {
            // The constructor already called the callback in this case, so returning here keeps it
            // from being called twice.
            return;
        }
        // A sync is started only when the insert succeeded and was not reported as a duplicate.
        if (alreadyExists)
        {
            ToastUtils.showWithGravity(R.string.shortcut_already_exists, Toast.LENGTH_LONG, ToastUtils.DEFAULT_VALUE);
        }
        else if (succeeded)
        {
            ConnectionHelper.startSync(context, "Shortcuts addition task");
            ToastUtils.showWithGravity(R.string.shortcut_added, Toast.LENGTH_LONG, ToastUtils.DEFAULT_VALUE);
        }
        if (callback != null)
        {
            callback.onComplete();
        }
    }
}
