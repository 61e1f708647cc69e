package com.evernote.note.composer.draft;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;

import supplier.ContentSupplier;

/**
 * A DraftSaver fed by a supplier.ContentSupplier, whose onSaved gets a null first argument and the
 * new note's guid on success, the guid tried and null on failure.
 */
public class NoteDraftSaver extends DraftSaver {
    public NoteDraftSaver(Context context, @Nullable String author, String notebookGuid, boolean linked,
            boolean commonEditor, ContentSupplier supplier, AbstractAccount account) {
        super(context, author, notebookGuid, linked, commonEditor, supplier.toContentSupplier(), account);
    }
}
