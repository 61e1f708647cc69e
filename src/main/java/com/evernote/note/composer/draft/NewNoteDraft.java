package com.evernote.note.composer.draft;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

import draftcontent.ContentSupplier;

/**
 * A new note fed by a draftcontent.ContentSupplier, saved by a DraftSaver: save() throws when the
 * note was not stored, discard() drops the content file the supplier wrote.
 */
public class NewNoteDraft {
    private final DraftSaver saver;

    public NewNoteDraft(Context context, @Nullable String author, String notebookGuid, boolean linked,
            boolean commonEditor, ContentSupplier supplier, AbstractAccount account) {
        saver = new DraftSaver(context, author, notebookGuid, linked, commonEditor, supplier, account);
    }

    /**
     * Stores the note.
     *
     * @return the new note's guid
     * @throws IOException when the note was not stored
     */
    public String save() throws IOException {
        String guid = saver.save();
        if (guid == null) {
            throw new IOException("new note not stored");
        }
        return guid;
    }

    /** Deletes the content file the supplier wrote for this draft. */
    public void discard() throws IOException {
        if (saver.content != null && saver.content.exists() && !saver.content.delete()) {
            throw new IOException("could not delete " + saver.content);
        }
        saver.content = null;
    }
}
