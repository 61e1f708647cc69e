package com.evernote.note.composer.draft;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.TaggedLogger;
import supplier.ContentSupplier;

/**
 * Saves a new note made outside the editor: the supplier gives the ENML content file and fills in
 * the meta info, the note is stored in the given notebook of the account as a NoteDraft, and the
 * supplier hears the outcome.
 */
public class NoteDraftSaver {
    private static final TaggedLogger LOG = TaggedLogger.forClass(NoteDraftSaver.class);

    private final String author;
    private final String notebookGuid;
    private final boolean linked;
    private final boolean commonEditor;
    private final ContentSupplier supplier;
    private final AbstractAccount account;

    public NoteDraftSaver(Context context, @Nullable String author, String notebookGuid, boolean linked,
            boolean commonEditor, ContentSupplier supplier, AbstractAccount account) {
        this.author = author;
        this.notebookGuid = notebookGuid;
        this.linked = linked;
        this.commonEditor = commonEditor;
        this.supplier = supplier;
        this.account = account;
    }

    /**
     * Stores the note; the supplier's onSaved gets a null first argument and the new note's guid on
     * success, the guid tried and null on failure.
     *
     * @return the new note's guid, or null when it was not stored
     */
    public String save() {
        String guid = Evernote.generateUuid();
        try {
            NoteMetaInfo metaInfo = new NoteMetaInfo();
            metaInfo.setGuid(guid);
            metaInfo.setUserId(account);
            metaInfo.setNotebookGuid(notebookGuid, linked);
            long now = System.currentTimeMillis();
            metaInfo.setCreated(now);
            metaInfo.setUpdated(now);
            if (author != null) {
                metaInfo.setAuthor(author);
            }
            supplier.updateMetaInfo(metaInfo);
            File content = new File(supplier.getContentUri().getPath());
            List<String> tags = supplier.getTags();
            NoteDraft draft = new NoteDraft(metaInfo, content, tags == null ? null : new ArrayList<>(tags),
                    commonEditor, Collections::emptyList);
            if (draft.save()) {
                supplier.onSaved(null, guid, false);
                return guid;
            }
        } catch (Exception e) {
            LOG.errorWithThrowable("save(): new note not stored", e);
        }
        supplier.onSaved(guid, null, false);
        return null;
    }
}
