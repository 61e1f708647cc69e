package com.evernote.asynctask;

import android.content.ContentValues;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;

import java.io.IOException;

/**
 * Puts a note in or out of the trash in the local database, marked dirty so the next sync tells
 * the server; expunging removes the row.
 */
final class NoteTrash {

    private NoteTrash() {
    }

    static boolean setInTrash(AbstractAccount account, String guid, boolean linked, boolean inTrash, boolean expunge) {
        if (expunge) {
            account.getHelperSet().deleteNote(guid,
                    linked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI);
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("is_active", inTrash ? 0 : 1);
        values.put("deleted", inTrash ? System.currentTimeMillis() : 0);
        values.put("dirty", 1);
        try {
            return account.getDatabase().getWritableDatabase()
                    .update(linked ? "linked_notes" : "notes", values, "guid=?", new String[]{guid}) > 0;
        } catch (IOException e) {
            MultiNoteAsyncTask.LOG.error("no database for the account: " + e);
            return false;
        }
    }
}
