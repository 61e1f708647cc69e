package com.evernote.note.composer.draft;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.helper.NoteListAdapter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import composer.DraftSaveListener;
import content.ContentSupplier;
import logging.TaggedLogger;
import notestate.NoteState;
import share.NoteType;
import tiers.ConflictInfo;

/**
 * Loads a stored note of the account as a Draft (meta info from its row of notes or linked_notes,
 * content from its content.enml, attachments from its resource rows) and saves it back through
 * NoteDraft.save, the path DraftSaver takes (whose prepare gives a supplier's content). Before saving, a DraftSaveListener
 * (or the ContentSupplier, which also gives the new content) chooses how the draft meets the
 * stored note: action 1 saves the draft over it, other actions keep the stored note.
 */
public class NoteDraftJob {
    private static final TaggedLogger LOG = TaggedLogger.forClass(NoteDraftJob.class);

    /** The action that saves the draft over the stored note. */
    public static final int ACTION_SAVE = 1;

    private final Context context;
    private final String noteGuid;
    private final String notebookGuid;
    private final boolean linked;
    private final int defaultAction;
    @Nullable
    private final DraftSaveListener listener;
    @Nullable
    private final ContentSupplier supplier;
    private final AbstractAccount account;
    private final int usn;
    @Nullable
    private final String title;
    @Nullable
    private final NoteListAdapter.NoteType ownerType;
    @Nullable
    private final NoteType contentClass;
    @Nullable
    private final Bundle extras;
    private final boolean commonEditor;
    private Draft draft;

    /** A job whose listener chooses the action and hears when the note is saved. */
    public NoteDraftJob(Context context, String noteGuid, String notebookGuid, boolean linked,
            DraftSaveListener listener, AbstractAccount account, NoteListAdapter.NoteType ownerType) {
        this(context, noteGuid, notebookGuid, linked, ACTION_SAVE, listener, null, account, -1, null, ownerType,
                null, null, true);
    }

    /**
     * A job that saves the supplier's content over the stored note; usn is the update sequence
     * number the caller read, and a stored note with another one is a conflict the supplier settles.
     */
    public NoteDraftJob(Context context, String noteGuid, String notebookGuid, boolean linked,
            ContentSupplier supplier, AbstractAccount account, int usn) {
        this(context, noteGuid, notebookGuid, linked, ACTION_SAVE, null, supplier, account, usn, null, null, null, null,
                true);
    }

    /**
     * A job without a supplier: defaultAction is the action taken when no listener chooses one,
     * contentClass the note's kind when its row names none, extras the draft's app data.
     */
    public NoteDraftJob(Context context, String noteGuid, String notebookGuid, boolean linked, int defaultAction,
            @Nullable DraftSaveListener listener, AbstractAccount account, int usn, @Nullable NoteType contentClass,
            @Nullable Bundle extras, boolean commonEditor) {
        this(context, noteGuid, notebookGuid, linked, defaultAction, listener, null, account, usn, null, null,
                contentClass, extras, commonEditor);
    }

    private NoteDraftJob(Context context, String noteGuid, @Nullable String notebookGuid, boolean linked,
            int defaultAction, @Nullable DraftSaveListener listener, @Nullable ContentSupplier supplier,
            AbstractAccount account, int usn, @Nullable String title, @Nullable NoteListAdapter.NoteType ownerType,
            @Nullable NoteType contentClass, @Nullable Bundle extras, boolean commonEditor) {
        this.context = context;
        this.noteGuid = noteGuid;
        this.notebookGuid = notebookGuid;
        this.linked = linked;
        this.defaultAction = defaultAction;
        this.listener = listener;
        this.supplier = supplier;
        this.account = account;
        this.usn = usn;
        this.title = title;
        this.ownerType = ownerType;
        this.contentClass = contentClass;
        this.extras = extras;
        this.commonEditor = commonEditor;
    }

    /** The note's attachments as stored; loaded again when refresh is true. */
    public List<DraftResource> loadResources(boolean refresh) throws IOException {
        return getDraft().getResources(refresh);
    }

    /** The note's content (ENML) as stored. */
    public String getContentEnml() throws IOException {
        StringBuilder enml = new StringBuilder();
        try (Reader reader = getDraft().openContentReader(true)) {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                enml.append(buffer, 0, read);
            }
        }
        return enml.toString();
    }

    /**
     * Saves the draft (with a supplier: the supplier's content and attachments) over the stored
     * note when the chosen action is 1.
     *
     * @throws IOException when the note could not be stored
     */
    public void execute() throws Exception {
        Draft stored = getDraft();
        Draft toSave = stored;
        DraftSaver saver = supplier == null ? null : new DraftSaver(context, null, null, linked, commonEditor, supplier, account);
        try {
            if (saver != null) {
                toSave = saver.prepare(stored.getMetaInfo(), stored.getTagNames());
            }
            if (listener != null) {
                listener.onDraftPrepared(toSave);
            }
            int action = chooseAction();
            if (action != ACTION_SAVE) {
                LOG.info("execute(): note " + noteGuid + " kept as stored, action " + action);
                return;
            }
            if (!toSave.save()) {
                if (supplier != null) {
                    supplier.onSaveFinish("note not stored", noteGuid, false);
                }
                throw new IOException("note " + noteGuid + " not stored");
            }
            LOG.info("execute(): note " + noteGuid + " saved, source " + toSave.getSaveSource());
            if (listener != null) {
                listener.onSaveFinished(noteGuid, toSave.getMetaInfo().getNotebookGuid(), linked);
            }
            if (supplier != null) {
                supplier.onSaveFinish(null, noteGuid, false);
            }
        } finally {
            if (saver != null) {
                saver.deleteEnmlFile();
            }
        }
    }

    /** The listener's action for the stored note's state, the supplier's on a usn conflict, else the default. */
    private int chooseAction() throws IOException {
        String table = linked ? "linked_notes" : "notes";
        NoteState state = null;
        ConflictInfo conflict = null;
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT usn, dirty, title, notebook_guid FROM " + table + " WHERE guid=?", new String[] {noteGuid})) {
            if (c.moveToFirst()) {
                state = new NoteState(noteGuid, c.getInt(0), c.getInt(1) != 0, ownerType);
                conflict = new ConflictInfo();
                conflict.setGuid(noteGuid);
                conflict.setUpdateSequenceNum(c.getInt(0));
                conflict.setTitle(c.getString(2));
                conflict.setNotebookGuid(c.getString(3));
            }
        }
        if (listener != null) {
            return listener.chooseAction(state);
        }
        if (supplier != null) {
            return usn >= 0 && state != null && state.getUsn() != usn ? supplier.getConflictPolicy(conflict) : ACTION_SAVE;
        }
        return defaultAction;
    }

    /** The stored note as a Draft, loaded on the first call. */
    private synchronized Draft getDraft() throws IOException {
        if (draft == null) {
            NoteMetaInfo metaInfo = new NoteMetaInfo();
            metaInfo.setGuid(noteGuid).setUserId(account);
            String storedTitle = null;
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT notebook_guid, title, created, source, source_url, source_app, author, content_class, usn FROM "
                            + (linked ? "linked_notes" : "notes") + " WHERE guid=?", new String[] {noteGuid})) {
                if (c.moveToFirst()) {
                    metaInfo.setNotebookGuid(c.getString(0), linked).setCreated(c.getLong(2));
                    metaInfo.setSource(c.getString(3)).setSourceUrl(c.getString(4)).setSourceApplication(c.getString(5))
                            .setAuthor(c.getString(6)).setUsn(c.getInt(8));
                    if (c.getString(7) != null) {
                        metaInfo.setContentClass(NoteType.fromValue(c.getString(7)));
                    }
                    storedTitle = c.getString(1);
                } else {
                    metaInfo.setNotebookGuid(notebookGuid, linked);
                }
            }
            if (metaInfo.getContentClass() == null && contentClass != null) {
                metaInfo.setContentClass(contentClass);
            }
            metaInfo.setTitle(title != null ? title : storedTitle);
            if (extras != null) {
                for (String key : extras.keySet()) {
                    metaInfo.putAppData(key, String.valueOf(extras.get(key)));
                }
            }
            File content = new File(account.getLinkedProvider().getNotePath(noteGuid, linked, true), "content.enml");
            draft = new Draft(metaInfo, content, null, commonEditor, () -> {
                List<DraftResource> resources = new ArrayList<>();
                try (Cursor c = account.getDatabase().getReadableDatabase().query(
                        linked ? "linked_resources" : "resources", null, "note_guid=?", new String[] {noteGuid},
                        null, null, null)) {
                    while (c.moveToNext()) {
                        resources.add(new DraftResource(c, linked));
                    }
                }
                return resources;
            });
        }
        return draft;
    }
}
