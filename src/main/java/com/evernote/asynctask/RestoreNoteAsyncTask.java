package com.evernote.asynctask;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import java.util.List;

/**
 * Takes notes of the trash list out of the trash and syncs. Notes picked from any other list are
 * left as they are.
 */
public class RestoreNoteAsyncTask extends MultiNoteAsyncTask {

    private final boolean fromTrash;

    public RestoreNoteAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, boolean fromTrash) {
        super(callback, Evernote.getAppContext(), account, guids, Action.RESTORE);
        this.fromTrash = fromTrash;
    }

    @Override
    protected boolean processNote(String guid) {
        return fromTrash && NoteTrash.setInTrash(account, guid, false, false, false);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = super.doInBackground(voids);
        SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false),
                "RestoreNoteAsyncTask");
        return result;
    }
}
