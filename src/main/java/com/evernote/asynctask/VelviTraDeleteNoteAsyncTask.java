package com.evernote.asynctask;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import java.util.Map;

/**
 * Reports a batch of co-space note deletions the server has done (results maps each note guid to
 * whether it was deleted) and syncs, so the deleted notes leave the local lists.
 */
public class VelviTraDeleteNoteAsyncTask extends MultiNoteAsyncTask {

    private final Map<?, ?> results;

    public VelviTraDeleteNoteAsyncTask(ProgressCallback callback, AbstractAccount account, Map<?, ?> results) {
        super(callback, Evernote.getAppContext(), account, VelviTraMoveNoteAsyncTask.guidsOf(results), Action.DELETE);
        this.results = results;
    }

    @Override
    protected boolean processNote(String guid) {
        return Boolean.TRUE.equals(results.get(guid));
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = super.doInBackground(voids);
        SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false),
                "VelviTraDeleteNoteAsyncTask");
        return result;
    }
}
