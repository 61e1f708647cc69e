/*
 * Deletes each note's shortcut rows, matched on the note guid and the NOTE shortcut type, in the
 * shared per-note loop, and adds the number of deleted rows to a counter. After the loop, the
 * background step lowers the account's stored shortcut count by that total. The main-thread step
 * starts a sync only when at least one row was deleted, and only then hands the result to the
 * callback.
 */
package com.evernote.asynctask;

import android.content.Context;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ConnectionHelper;

import java.util.List;

/**
 * Removes the in-app shortcuts of the notes, then syncs.
 */
public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask {

    /**
     * Rows deleted so far across all notes; one note may account for several.
     */
    private int removed;

    public RemoveShortcutsAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, Context context,
                                    boolean linked, String linkedNotebookGuid) {
        super(callback, context, account, guids, Action.REMOVE_SHORTCUTS);
    }

    /** A note's shortcut is named by the note's guid alone, in a linked notebook or not. */
    @Override
    protected boolean processNote(String guid) {
        int deleted = account.getNoteCache().delete(ProviderContract.Shortcuts.CONTENT_URI,
                "identifier=? AND shortcut_type=?", new String[]{guid, ShortcutType.NOTE.getValue()});
        removed += deleted;
        return deleted > 0;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = super.doInBackground(voids);
        if (removed > 0) {
            // Floored at zero: a stored count of 3 with 5 removed becomes 0, not -2.
            account.info().setShortcutCount(Math.max(0, account.info().getShortcutCount() - removed), true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (removed > 0) {
            ConnectionHelper.startSync(context, "RemoveShortcutsAsyncTask");
        }
        super.onPostExecute(result);
    }
}
