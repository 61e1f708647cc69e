/*
 * Reads a draft through a NoteListAdapter row at position 0 plus the account's linked provider.
 * Content is streamed from the provider, and resource IDs are parsed from that content as JSON.
 * Those IDs are resolved into DraftResources through ResourceQueryHelper and
 * DraftResourceConverter. Metadata is loaded from DraftMetaStore in the constructor and topped up
 * with the highest service level known for the GUID. The resource list is cached after the first
 * load and reused until loadResources is called with refresh true.
 */
package app.draft;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.helper.LinkedNoteCursor;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.ResourceQueryHelper;
import com.evernote.util.AppConfig;
import com.evernote.util.StringUtils;

import draftstore.DraftMetaStore;
import eldaren.nav.EldarenIntents;
import logging.TaggedLogger;
import parser.JsonParser;
import share.NoteType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a draft through the editor. linked is true exactly when the editor is a
 * LinkedNoteCursor.
 */
public class EditorDraftSource extends DraftSource {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(EditorDraftSource.class);

    protected final NoteListAdapter editor;
    /**
     * Meta info loaded once in the constructor. It stays null if the store returns nothing.
     */
    private NoteMetaInfo draft;
    /**
     * Null until the first loadResources call; replaced only by a load that finishes without
     * throwing.
     */
    private List<DraftResource> cachedResources;

    public EditorDraftSource(Context context, NoteListAdapter editor, boolean isNewNote) {
        // The GUID is the string at row 0, column 0 of the editor, and linked follows the editor's
        // runtime type.
        super(context, editor.getString(0, 0), editor instanceof LinkedNoteCursor);
        this.editor = editor;

        draft = DraftMetaStore.load(
                editor.getAccount(),
                noteGuid,
                linked,
                isNewNote,
                false);

        // The service-level lookup needs an account, a loaded draft and a non-empty draft GUID.
        // Otherwise the draft keeps whatever level the store loaded.
        if (editor.getAccount() != null && draft != null && !StringUtils.isEmptyText(draft.getGuid())) {
            Integer highestServiceLevel = editor.getAccount()
                    .getHelperSet()
                    .getServiceLevel(draft.getGuid(), linked);

            // A null level leaves the stored value untouched.
            if (highestServiceLevel != null) {
                draft.setHighestServiceLevel(highestServiceLevel);
            }
        }
    }


    @Override
    public List<DraftResource> loadResources(boolean refresh) throws IOException {
        List<DraftResource> resources = cachedResources;
        if (resources == null || refresh) {
            Reader reader = null;
            try {
                // Opens a fresh content stream of its own, separate from readContent and without
                // taking the GUID lock.
                reader = openReader();
                List<String> resourceIds = new JsonParser().parse(reader);
                resources = ResourceQueryHelper.queryResources(
                        editor.getAccount(),
                        noteGuid,
                        editor instanceof LinkedNoteCursor,
                        resourceIds,
                        new DraftResourceConverter(this));
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            // Reached only after parsing and the query succeed. If either throws, the previous
            // cache stays in place.
            cachedResources = resources;
        }
        return resources;
    }

    @Override
    protected Reader openReader() throws IOException {
        return new InputStreamReader(
                editor.getAccount().getLinkedProvider().openContentStream(noteGuid, linked));
    }

    @Override
    public NoteType getNoteAccess() {
        NoteType noteAccess = editor.getNoteType(0);
        // Falls back to the raw type value at row 0 when the typed value is unset.
        return noteAccess.isUnset() ?
                NoteType.fromValue(editor.getNoteTypeValue(0)) :
                noteAccess;
    }

    @Override
    public String getTitle() {
        return editor.getTitle(0);
    }

    @Override
    public ArrayList<String> getTagNames() {
        return editor.getTagNames(0);
    }

    @Override
    public boolean isCommonEditor() {
        // Outside that account type a handled exception is logged and reported, but the method
        // still returns true in every case.
        if (!EldarenIntents.isCeAccount()) {
            LOG.errorWithThrowable("Something's wrong, we should use this only for Common editor", null);
            AppConfig.reportHandledException(new RuntimeException("We should use this only for CE"));
        }
        return true;
    }

    @Override
    public NoteMetaInfo getDraftNote() {
        return draft;
    }
}
