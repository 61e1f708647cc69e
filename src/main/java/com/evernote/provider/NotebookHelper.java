package com.evernote.provider;

/** Workspace lookups of an account's stored notebooks (records: NotebookProvider.getNotebookInfo). */
public class NotebookHelper {

    private final NotebookProvider notebooks;

    public NotebookHelper(NotebookProvider notebooks) {
        this.notebooks = notebooks;
    }

    /** Whether a notebook is named [name]: among the account's own notebooks when personal, among the linked ones when linked. */
    public boolean hasNotebookNamed(String name, boolean personal, boolean linked) {
        return (personal && hasRow("SELECT 1 FROM notebooks WHERE name = ?", name))
                || (linked && hasRow("SELECT 1 FROM remote_notebooks WHERE share_name = ?", name));
    }

    private boolean hasRow(String sql, String arg) {
        android.database.Cursor cursor = notebooks.db().rawQuery(sql, new String[]{arg});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Whether the notebook (for a linked notebook, the notebook it links to) belongs to a workspace. */
    public boolean isWorkspaceNotebook(String guid, boolean linked) {
        String notebookGuid = linked ? notebooks.getNotebookGuid(guid) : guid;
        android.database.Cursor cursor = notebooks.db().rawQuery(
                "SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = ?",
                new String[]{notebookGuid == null ? "" : notebookGuid});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
