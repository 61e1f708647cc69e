/*
 * Trashes each note, or with expunge removes it for good, through NoteTrash.setInTrash, then
 * requests one sync for the account after the whole batch.
 */
package com.evernote.asynctask;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import java.util.List;

/**
 * Moves personal notes to the trash (or, with expunge set, removes them for good) and syncs.
 */
public class DeleteNotesAsyncTask extends MultiNoteAsyncTask {

    private final boolean expunge;

    public DeleteNotesAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, boolean expunge) {
        // The action follows expunge, so the batch is reported as an expunge or as a delete.
        super(callback, Evernote.getAppContext(), account, guids, expunge ? Action.EXPUNGE : Action.DELETE);
        this.expunge = expunge;
    }

    @Override
    protected boolean processNote(String guid) {
        // False sits where MoveNotesAsyncTask passes its linked flag, so every note is handled as
        // personal.
        return NoteTrash.setInTrash(account, guid, false, true, expunge);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        // The sync is requested on the background thread after the batch, even when some notes
        // failed.
        Result result = super.doInBackground(voids);
        SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false),
                "DeleteNotesAsyncTask");
        return result;
    }
}
