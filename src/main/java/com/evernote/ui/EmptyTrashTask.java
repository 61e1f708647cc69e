package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;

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

    @Override
    protected boolean processNote(String guid) {
        account.getHelperSet().deleteNote(guid,
                linked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI);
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
