package com.evernote.asynctask;

import android.content.ContentValues;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import java.io.IOException;
import java.util.List;

/**
 * Moves (or copies) notes into another notebook of the account. A personal note going to a
 * personal notebook only changes notebook; any other move copies the note into the target and
 * puts the original in the trash. Moving between two accounts is not done here.
 */
public class MoveNotesAsyncTask extends MultiNoteAsyncTask {

    private final AbstractAccount toAccount;
    private final boolean copy;
    private final String toNotebook;

    public MoveNotesAsyncTask(ProgressCallback callback, AbstractAccount fromAccount, AbstractAccount toAccount,
                              List<String> guids, boolean copy, String toNotebook, String toStack, boolean tagMode,
                              String tagName) {
        super(callback, Evernote.getAppContext(), fromAccount, guids, Action.MOVE);
        this.toAccount = toAccount;
        this.copy = copy;
        this.toNotebook = toNotebook;
    }

    @Override
    protected boolean processNote(String guid) throws IOException {
        boolean fromLinked = account.getHelperSet().isLinkedNote(guid);
        boolean toLinked = account.getProviderCache().isLinkedNotebook(toNotebook);
        return move(account, toAccount, guid, fromLinked, toNotebook, toLinked, copy);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = super.doInBackground(voids);
        SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false),
                "MoveNotesAsyncTask");
        return result;
    }

    private static boolean move(AbstractAccount fromAccount, AbstractAccount toAccount, String guid, boolean fromLinked,
                                String toNotebook, boolean toLinked, boolean copy) throws IOException {
        if (toAccount != null && toAccount != fromAccount) {
            LOG.warn("moving notes between accounts is not supported");
            return false;
        }
        if (!copy && !fromLinked && !toLinked) {
            ContentValues values = new ContentValues();
            values.put("notebook_guid", toNotebook);
            values.put("dirty", 1);
            return fromAccount.getDatabase().getWritableDatabase()
                    .update("notes", values, "guid=?", new String[]{guid}) > 0;
        }
        if (!DuplicateNotesAsyncTask.duplicate(fromAccount, guid, fromLinked, toNotebook, toLinked, null, null)) {
            return false;
        }
        return copy || NoteTrash.setInTrash(fromAccount, guid, fromLinked, true, false);
    }

    /**
     * Moves the notes into toNotebook at once, on the calling thread. fromLinked tells whether
     * they are linked notes, toLinked whether toNotebook is a linked notebook.
     */
    public static void moveNote(AbstractAccount fromAccount, AbstractAccount toAccount, List<String> guids, boolean fromLinked,
                                String toNotebook, String notebookName, boolean toLinked, String user) {
        for (String guid : guids) {
            try {
                if (!move(fromAccount, toAccount, guid, fromLinked, toNotebook, toLinked, false)) {
                    LOG.warn("could not move a note to " + notebookName + " of " + user);
                }
            } catch (Exception e) {
                LOG.errorWithThrowable("moving a note failed", e);
            }
        }
    }
}
