package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

/**
 * Queries the app's content provider on behalf of one account.
 */
public class NoteQueryHelper {

    /**
     * Notes of the notes table the user (%d, the user id) owns: outside every cooperation space, or
     * in a notebook of a space whose owner is the user.
     */
    public static final String OWNED_VELVITRA_FILTER = "(notes.notebook_guid NOT IN (SELECT guid FROM co_space_notebook)"
            + " OR notes.notebook_guid IN (SELECT co_space_notebook.guid FROM co_space_notebook"
            + " JOIN co_space ON co_space.guid = co_space_notebook.space_id WHERE co_space.owner_user_id = '%d'))";

    protected final AbstractAccount account;

    protected NoteQueryHelper(AbstractAccount account) {
        this.account = account;
    }

    /** The columns and the table expression of a note query; tables is null when the note table alone serves. */
    public static final class QueryTarget {
        public final String[] columns;
        @Nullable
        public final String tables;

        QueryTarget(String[] columns, @Nullable String tables) {
            this.columns = columns;
            this.tables = tables;
        }
    }

    /**
     * The table expression a projection of note columns needs: columns naming the notebook table
     * ("notebooks." or "remote_notebooks.") join it to the notes; bare note columns are then named
     * with their table. The joined tables are set on builder when one is given.
     */
    public static QueryTarget resolveNoteJoins(@Nullable SQLiteQueryBuilder builder, String[] projection, boolean linked) {
        String noteTable = linked ? "linked_notes" : "notes";
        String notebookTable = linked ? "remote_notebooks" : "notebooks";
        boolean joinNotebook = false;
        for (String column : projection) {
            if (column != null && column.contains(notebookTable + ".")) {
                joinNotebook = true;
                break;
            }
        }
        if (!joinNotebook) {
            return new QueryTarget(projection, null);
        }
        String tables = noteTable + " LEFT JOIN " + notebookTable + " ON " + noteTable
                + (linked ? ".linked_notebook_guid=" : ".notebook_guid=") + notebookTable + ".guid";
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            columns[i] = column != null && column.matches("[A-Za-z_]+") ? noteTable + "." + column + " AS " + column : column;
        }
        if (builder != null) {
            builder.setTables(tables);
        }
        return new QueryTarget(columns, tables);
    }

    public static NoteQueryHelper create(AbstractAccount account) {
        return new NoteQueryHelper(account);
    }

    /** The rows of uri, as the content resolver returns them; null when the provider gives none. */
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return Evernote.getAppContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
