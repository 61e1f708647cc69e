/*
 * Copies each guid's note into a target notebook, optionally a space notebook, by running a
 * DuplicateNoteAsyncTask's background work for it. The static duplicate helper, which
 * MoveNotesAsyncTask also calls for moves that need a copy, first finds a linked note's linked
 * notebook in the linked_notes table and counts the copy as made when doBackgroundWork returns
 * non-null.
 */
package com.evernote.asynctask;

import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.io.IOException;
import java.util.List;

/**
 * Duplicates each note into a target notebook (optionally within a space), the way
 * {@link DuplicateNoteAsyncTask} duplicates one.
 */
public class DuplicateNotesAsyncTask extends MultiNoteAsyncTask {

    /**
     * Whether the source notes are linked notes; only then is their linked notebook looked up.
     */
    private final boolean fromLinked;
    private final String targetNotebookGuid;
    private final boolean intoLinkedNotebook;
    /**
     * With spaceNotebookGuid, names a space target; MoveNotesAsyncTask passes null for both.
     */
    private final String spaceGuid;
    private final String spaceNotebookGuid;

    public DuplicateNotesAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, boolean fromLinked,
                                   String targetNotebookGuid, boolean intoLinkedNotebook, String spaceGuid,
                                   String spaceNotebookGuid) {
        super(callback, Evernote.getAppContext(), account, guids, Action.DUPLICATE);
        this.fromLinked = fromLinked;
        this.targetNotebookGuid = targetNotebookGuid;
        this.intoLinkedNotebook = intoLinkedNotebook;
        this.spaceGuid = spaceGuid;
        this.spaceNotebookGuid = spaceNotebookGuid;
    }

    @Override
    protected boolean processNote(String guid) throws IOException {
        // An IOException from the lookup or the copy is thrown on to the caller of processNote.
        return duplicate(account, guid, fromLinked, targetNotebookGuid, intoLinkedNotebook, spaceGuid, spaceNotebookGuid);
    }

    /** Duplicates one note of account; true when the copy was made. */
    static boolean duplicate(AbstractAccount account, String guid, boolean fromLinked, String targetNotebookGuid,
                             boolean intoLinkedNotebook, String spaceGuid, String spaceNotebookGuid) throws IOException {
        // Personal notes need no lookup and pass null as their linked notebook.
        String linkedNotebookGuid = fromLinked ? linkedNotebookOf(account, guid) : null;
        // A null result from the single-note work counts as a failed copy.
        return new DuplicateNoteAsyncTask(account, guid, linkedNotebookGuid, fromLinked, targetNotebookGuid,
                intoLinkedNotebook, spaceGuid, spaceNotebookGuid).doBackgroundWork() != null;
    }

    /** The linked notebook a linked note belongs to. */
    static String linkedNotebookOf(AbstractAccount account, String guid) throws IOException {
        // Try-with-resources closes the cursor on return and on exception alike.
        try (Cursor c = account.getDatabase().getReadableDatabase().query("linked_notes",
                new String[]{"linked_notebook_guid"}, "guid=?", new String[]{guid}, null, null, null)) {
            // Only the first row is read; a guid missing from linked_notes gives null, and the
            // copy still goes ahead with that null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
