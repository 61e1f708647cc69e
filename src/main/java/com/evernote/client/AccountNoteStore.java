package com.evernote.client;

import android.content.Intent;
import android.database.Cursor;

import com.evernote.ui.helper.NoteAttributeStore;

import java.io.IOException;

/**
 * The account's notes as stored on this device: brings a note's content here when it is not yet
 * (the notes' "cached" flag), by syncing the account as fetcher.NoteFetcher does.
 */
public class AccountNoteStore {

    private final AbstractAccount account;

    AccountNoteStore(AbstractAccount account) {
        this.account = account;
    }

    /**
     * Intent that opens the note when it is stored on this device (with findLinked, looked for among
     * the linked notes too); null when it is not, so the caller opens it another way.
     */
    public Intent getNoteIntent(String noteGuid, boolean findLinked) {
        NoteAttributeStore notes = account.getHelperSet();
        if (!notes.noteExists(noteGuid, false) && !(findLinked && notes.noteExists(noteGuid, true))) {
            return null;
        }
        return notes.getViewNoteIntent(noteGuid, findLinked);
    }

    /**
     * Makes sure the note (a linked one of linkedNotebookGuid when linked) is stored on this device
     * with its content; syncs the account and waits for it when it is not.
     */
    public void cacheNote(String noteGuid, String linkedNotebookGuid, boolean linked) throws InterruptedException, IOException {
        Cursor cursor = account.getDatabase().getReadableDatabase().query(linked ? "linked_notes" : "notes",
                new String[]{"cached"}, "guid=?", new String[]{noteGuid}, null, null, null);
        boolean cached = false;
        try {
            cached = cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!cached) {
            SyncService.forceRefresh(account);
        }
    }
}
