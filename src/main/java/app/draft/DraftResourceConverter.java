/*
 * Turns each cursor row of a resource query into a DraftResource. When the row carries no URI, one
 * is built from the source's account and note, so the resources come back to
 * EditorDraftSource.loadResources with a URI set.
 */
package app.draft;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.LinkedNoteCursor;

import query.CursorConverter;

class DraftResourceConverter implements CursorConverter {
    final EditorDraftSource editor;

    DraftResourceConverter(EditorDraftSource editor) {
        this.editor = editor;
    }

    @Override
    @Nullable
    public Object convert(@NonNull Cursor cursor) {
        // The linked flag comes from the editor's runtime type, the same test EditorDraftSource
        // uses for its own linked field.
        DraftResource draftResource = new DraftResource(cursor, editor.editor instanceof LinkedNoteCursor);
        if (draftResource.getUri() == null) {
            // The URI is built from the account user id, the source's linked flag, the note GUID
            // and the resource hash.
            draftResource.setUri(ProviderContract.ResourceUris.build(editor.editor.getAccount().getUserId(), editor.linked, draftResource.mNoteGuid, draftResource.getHash()));
        }
        return draftResource;
    }
}
