package com.evernote.ui.helper;

import android.net.Uri;

import com.evernote.client.AbstractAccount;

/**
 * The row of the one note a note screen shows, queried by guid from the notes (or linked notes) uri
 * it is given.
 */
public class SingleNoteHelper extends NoteHelper {

    public static final int COL_USN = 8;
    public static final int COL_LINKED_NOTEBOOK_GUID = NOTE_PROJECTION.length;
    public static final int COL_LINKED_ID = NOTE_PROJECTION.length + 1;

    private final boolean linked;

    protected SingleNoteHelper(AbstractAccount account, boolean linked) {
        super(account);
        this.linked = linked;
    }

    /** A helper on the note guid under uri, its row already queried. */
    public static SingleNoteHelper create(AbstractAccount account, Uri uri, String guid) {
        String path = uri.getPath();
        SingleNoteHelper helper = new SingleNoteHelper(account, path != null && path.contains("linkednotes"));
        helper.uriGuid = guid;
        helper.query(uri);
        return helper;
    }

    @Override
    protected boolean isLinked() {
        return linked;
    }

    @Override
    protected String[] getProjection() {
        if (!linked) {
            return NOTE_PROJECTION;
        }
        String[] projection = new String[NOTE_PROJECTION.length + 2];
        System.arraycopy(NOTE_PROJECTION, 0, projection, 0, NOTE_PROJECTION.length);
        projection[COL_LINKED_NOTEBOOK_GUID] = "linked_notebook_guid";
        projection[COL_LINKED_ID] =
                "(SELECT rowid FROM remote_notebooks WHERE remote_notebooks.guid=linked_notebook_guid)";
        return projection;
    }

    public int getUsn(int position) {
        return getIntColumn(position, COL_USN);
    }

    /** The linked notebook of a linked note; null for the user's own notes. */
    @Override
    public String getLinkedGuid(int position) {
        return linked ? getString(position, COL_LINKED_NOTEBOOK_GUID) : null;
    }

    /** The row id of a linked note's linked notebook; 0 for the user's own notes. */
    public int getLinkedId(int position) {
        return linked ? getIntColumn(position, COL_LINKED_ID) : 0;
    }

    /** The value of column of the note's row. */
    public Object getColumnValue(int column) {
        return getString(0, column);
    }
}
