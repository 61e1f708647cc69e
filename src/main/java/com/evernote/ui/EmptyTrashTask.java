package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.Evernote;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Empties the trash: removes for good every note the trash list held when the user asked (each
 * given as its guid), then syncs. The list fragment gets the EXPUNGE result.
 */
class EmptyTrashTask extends MultiNoteAsyncTask {

    private final boolean linked;

    EmptyTrashTask(AbstractAccount account, NoteListFragment fragment, List<?> notes, boolean linked) {
        super(fragment, Evernote.getAppContext(), account, guidsOf(notes), Action.EXPUNGE);
        this.linked = linked;
    }

    private static List<String> guidsOf(List<?> notes) {
        List<String> guids = new ArrayList<>();
        for (Object note : notes) {
            guids.add((String) note);
        }
        return guids;
    }

    /**
     * A note of the account's own stays as a row that no list shows (is_active -1), marked dirty, until the sync
     * removes it from the service and then here, as a deleted notebook's row waits for it.
     */
    @Override
    protected boolean processNote(String guid) {
        if (linked) {
            account.getHelperSet().deleteNote(guid, ProviderContract.LinkedNotes.CONTENT_URI);
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("is_active", -1);
        values.put("dirty", 1);
        try {
            account.getDatabase().getWritableDatabase().update("notes", values, "guid=?", new String[]{guid});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = super.doInBackground(voids);
        SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false),
                "EmptyTrashTask");
        return result;
    }
}
