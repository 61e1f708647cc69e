package com.evernote.note.composer.draft;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import draftcontent.ContentSupplier;

/**
 * A new note's draft fed by a draftcontent.ContentSupplier: save() stores it in the given notebook
 * of the account as a NoteDraft, discard() drops the content file the supplier wrote.
 */
public class DataSource2 {
    private final Context context;
    private final String author;
    private final String notebookGuid;
    private final boolean linked;
    private final boolean commonEditor;
    private final ContentSupplier supplier;
    private final AbstractAccount account;
    private File contentFile;

    public DataSource2(Context context, @Nullable String author, String notebookGuid, boolean linked,
            boolean commonEditor, ContentSupplier supplier, AbstractAccount account) {
        this.context = context;
        this.author = author;
        this.notebookGuid = notebookGuid;
        this.linked = linked;
        this.commonEditor = commonEditor;
        this.supplier = supplier;
        this.account = account;
    }

    /**
     * Stores the note.
     *
     * @return the new note's guid
     * @throws IOException when the content can't be written or the note was not stored
     */
    public String save() throws IOException {
        String guid = Evernote.generateUuid();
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
        supplier.fillNote(metaInfo);
        contentFile = new File(supplier.exportToUri().getPath());
        final List<DraftResource> resources = supplier.getAttachments();
        List<String> tags = supplier.getTags();
        NoteDraft draft = new NoteDraft(metaInfo, contentFile, tags == null ? null : new ArrayList<>(tags), commonEditor,
                () -> resources);
        if (!draft.save()) {
            throw new IOException("new note not stored");
        }
        return guid;
    }

    /** Deletes the content file the supplier wrote for this draft. */
    public void discard() throws IOException {
        if (contentFile != null && contentFile.exists() && !contentFile.delete()) {
            throw new IOException("could not delete " + contentFile);
        }
        contentFile = null;
    }
}
