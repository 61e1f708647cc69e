package com.evernote.note.composer.draft;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import content.ContentSupplier;
import logging.TaggedLogger;

/**
 * Saves a new note made outside the editor from a content.ContentSupplier (NoteDraftSaver and
 * NewNoteDraft feed it their suppliers): the ENML comes from the supplier's content file or its ENML
 * text, its tags and attachments go into the NoteDraft, and the supplier hears the outcome in
 * onSaveFinish. NoteDraftJob takes the supplier's part (prepare) for a stored note.
 */
public class DraftSaver {
    private static final TaggedLogger LOG = TaggedLogger.forClass(DraftSaver.class);

    private final Context context;
    private final String author;
    private final String notebookGuid;
    private final boolean linked;
    private final boolean commonEditor;
    private final ContentSupplier supplier;
    private final AbstractAccount account;
    /** The content file of the last prepare; enmlFile when the supplier gave ENML text. */
    File content;
    private File enmlFile;

    public DraftSaver(Context context, @Nullable String author, String notebookGuid, boolean linked,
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
     * Stores the note; onSaveFinish gets a null message and the new note's guid on success, a
     * message and the guid tried on failure.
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
            List<String> tags = supplier.getTags();
            if (prepare(metaInfo, tags == null ? null : new ArrayList<>(tags)).save()) {
                supplier.onSaveFinish(null, guid, false);
                return guid;
            }
        } catch (Exception e) {
            LOG.errorWithThrowable("save(): new note not stored", e);
        } finally {
            deleteEnmlFile();
        }
        supplier.onSaveFinish("new note not stored", guid, false);
        return null;
    }

    /** The draft of metaInfo as the supplier fills it, with the supplier's content and attachments. */
    Draft prepare(NoteMetaInfo metaInfo, ArrayList<String> tags) throws IOException {
        supplier.updateMetaInfo(metaInfo);
        Uri contentUri = supplier.getContentUri();
        if (contentUri != null) {
            content = new File(contentUri.getPath());
        } else {
            enmlFile = File.createTempFile("note", ".enml", context.getCacheDir());
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(enmlFile), StandardCharsets.UTF_8)) {
                writer.write(supplier.getEnml());
            }
            content = enmlFile;
        }
        List<DraftResource> resources = supplier.getAttachments();
        return new Draft(metaInfo, content, tags, commonEditor, () -> resources);
    }

    /** Deletes the ENML file the last prepare wrote, if any. */
    void deleteEnmlFile() {
        if (enmlFile != null) {
            enmlFile.delete();
            enmlFile = null;
        }
    }
}
