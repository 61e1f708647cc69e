/*
 * Points the note list adapter at the linked notes content URI and widens its note projection by
 * two trailing columns, read back by the fixed indices defined here. Every constructor passes
 * straight to the base adapter. isLinked, getContentUri and getProjection are overridden here.
 */
package com.evernote.ui.helper;

import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;

import java.util.List;

/**
 * The rows of a note list of linked (shared or business) notes: the note columns followed by the
 * linked notebook each note is in.
 */
public class LinkedNoteCursor extends NoteListAdapter {

    /**
     * The extra columns sit right after the note columns: with 20 note columns their indices are
     * 20 and 21.
     */
    public static final int COL_LINKED_NOTEBOOK_GUID = NOTE_PROJECTION.length;
    public static final int COL_NOTEBOOK_RESTRICTIONS = NOTE_PROJECTION.length + 1;

    /** The columns of a linked note row. */
    public static class Columns {
        public String[] getProjection() {
            // Sized for the note columns plus the two extra ones, so that both fixed indices fall
            // inside the array.
            String[] projection = new String[NOTE_PROJECTION.length + 2];
            System.arraycopy(NOTE_PROJECTION, 0, projection, 0, NOTE_PROJECTION.length);
            projection[COL_LINKED_NOTEBOOK_GUID] = "linked_notebook_guid";
            // A subquery fetches the permissions of the remote_notebooks row whose guid matches
            // the note's linked notebook; with no matching row it yields NULL.
            projection[COL_NOTEBOOK_RESTRICTIONS] =
                    "(SELECT permissions FROM remote_notebooks WHERE remote_notebooks.guid=linked_notebook_guid)";
            return projection;
        }
    }

    public LinkedNoteCursor(AbstractAccount account) {
        super(account);
    }

    public LinkedNoteCursor(AbstractAccount account, int chunkMode, SortOrder sortOrder, NoteCursorHelper filter) {
        super(account, chunkMode, sortOrder, filter);
    }

    public LinkedNoteCursor(AbstractAccount account, int chunkMode, SortOrder sortOrder, NoteCursorHelper filter,
                            boolean groupByNotebook) {
        super(account, chunkMode, sortOrder, filter, groupByNotebook);
    }

    public LinkedNoteCursor(AbstractAccount account, List<NoteListAdapter> parts, int noteIndex) {
        super(account, parts, noteIndex);
    }

    @Override
    protected boolean isLinked() {
        return true;
    }

    @Override
    protected Uri getContentUri() {
        return ProviderContract.LinkedNotes.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        // Builds a new array on each call, so a caller that changes the returned array changes no
        // other copy.
        return new Columns().getProjection();
    }

    @Override
    public String getLinkedGuid(int position) {
        return getString(position, COL_LINKED_NOTEBOOK_GUID);
    }

    @Override
    public int getNotebookRestrictions(int position) {
        // Reads the permissions that the subquery column gave for the row at this position.
        return getIntColumn(position, COL_NOTEBOOK_RESTRICTIONS);
    }
}
