/*
 * Adapts an in-memory NoteDraft to the DraftSource contract. The note GUID and linked flag are
 * read from the draft's meta info once, at construction, and handed to the base class. Every other
 * accessor forwards straight to the draft. Content reads go through the base readContent, which
 * locks the GUID before it calls openReader here.
 */
package app.draft;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;

import share.NoteType;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DraftNoteSource extends DraftSource {

    private final NoteDraft draft;

    /**
     * The draft must be non-null and carry meta info, because its GUID and linked flag are read
     * before the field is assigned.
     */
    public DraftNoteSource(Context context, NoteDraft draft) {
        super(context, draft.getMetaInfo().getGuid(), draft.getMetaInfo().isLinked());
        this.draft = draft;
    }

    @Override
    public List<DraftResource> loadResources(boolean refresh) throws IOException {
        return draft.getResources(refresh);
    }

    @Override
    protected Reader openReader() throws IOException {
        // The reader is closed by DraftSource.readContent, not here.
        return draft.openContentReader(false);
    }

    @Override
    public NoteType getNoteAccess() {
        return draft.getMetaInfo().getContentClass();
    }

    @Override
    public String getTitle() {
        return draft.getMetaInfo().getTitle();
    }

    @Override
    public ArrayList<String> getTagNames() {
        return draft.getTagNames();
    }

    @Override
    public boolean isCommonEditor() {
        return draft.isCommonEditor();
    }

    @Override
    public NoteMetaInfo getDraftNote() {
        return draft.getMetaInfo();
    }

    public NoteDraft getDraft() {
        return draft;
    }
}
