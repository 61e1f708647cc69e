package com.evernote.asynctask;

import android.content.Context;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AbstractAccount;
import com.evernote.util.ConnectionHelper;
import com.evernote.util.ShortcutAdditionTask;

import java.util.List;

/**
 * Adds an in-app shortcut for each note (of the linked notebook when one is given), then syncs.
 */
public class CreateShortcutsAsyncTask extends MultiNoteAsyncTask {

    private final String linkedNotebookGuid;

    public CreateShortcutsAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, Context context,
                                    String linkedNotebookGuid) {
        super(callback, context, account, guids, Action.CREATE_SHORTCUTS);
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    protected boolean processNote(String guid) {
        ShortcutAdditionTask task = new ShortcutAdditionTask(context, account, ShortcutType.NOTE, guid, linkedNotebookGuid,
                linkedNotebookGuid != null, null);
        // The shortcut list is refreshed once, after the last note.
        task.doBackgroundWork(false);
        return task.backgroundWorkCompletedSuccessfully();
    }

    @Override
    protected void onPostExecute(Result result) {
        ConnectionHelper.startSync(context, "CreateShortcutsAsyncTask");
        super.onPostExecute(result);
    }
}
