package com.evernote.note.composer.draft;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import content.ContentSupplier;
import draft.DraftInterface;
import tiers.ConflictInfo;

/**
 * A DraftSaver fed by a draft.DraftInterface (the quick send saver's): the supplier gives the
 * content, resources, tags, meta info and extras and settles conflicts; it hears the outcome in
 * onSaveFinish2 and is closed after it. With a shared notebook guid the note goes into that
 * (linked) notebook.
 */
public class DraftNote extends DraftSaver {
    private final DraftInterface draft;
    private final AbstractAccount account;

    public DraftNote(Context context, @Nullable String author, String notebookGuid, boolean linked,
            boolean commonEditor, DraftInterface draft, AbstractAccount account) {
        super(context, author, notebookGuid, linked, commonEditor, toContentSupplier(draft), account);
        this.draft = draft;
        this.account = account;
    }

    public DraftNote(Context context, @Nullable String author, String notebookGuid, boolean linked,
            boolean commonEditor, DraftInterface draft, AbstractAccount account, String sharedNotebookGuid) {
        super(context, author, sharedNotebookGuid, true, commonEditor, toContentSupplier(draft), account);
        this.draft = draft;
        this.account = account;
    }

    /**
     * Saves the note, on a new thread when async, else on the calling one; then queues a sync of
     * the account unless skipSync. The listener, when given, hears onComplete or onError.
     */
    public void saveDraft(final boolean forceSave, final boolean skipSync,
            @Nullable final NoteDraft.DraftListener listener, boolean async) {
        Runnable save = () -> {
            draft.setForceSave(forceSave);
            String guid = save();
            if (guid != null && !skipSync) {
                SyncService.requestSync(new SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false),
                        "DraftNote saved " + guid);
            }
            if (listener != null) {
                if (guid != null) {
                    listener.onComplete();
                } else {
                    listener.onError("new note not stored");
                }
            }
        };
        if (async) {
            new Thread(save, "DraftNote").start();
        } else {
            save.run();
        }
    }

    private static ContentSupplier toContentSupplier(final DraftInterface draft) {
        return new ContentSupplier() {
            @Override
            public Uri getContentUri() throws IOException {
                return draft.getContentUri();
            }

            @Override
            public List<DraftResource> getAttachments() {
                List<DraftResource> resources = draft.getResources();
                return resources == null ? new ArrayList<>() : new ArrayList<>(resources);
            }

            @Override
            public List<String> getTags() {
                return draft.getTags();
            }

            @Override
            public void updateMetaInfo(NoteMetaInfo noteMetaInfo) {
                draft.applyMetaInfo(noteMetaInfo);
                draft.applyExtras(noteMetaInfo);
            }

            @Override
            public int getConflictResolution(ConflictInfo conflictInfo) {
                return draft.getSaveMode(conflictInfo);
            }

            @Override
            public void onSaveFinish(String errorMessage, String noteGuid, boolean syncNow) {
                try {
                    draft.onSaveFinish2(errorMessage, noteGuid, false);
                } finally {
                    draft.close();
                }
            }
        };
    }
}
