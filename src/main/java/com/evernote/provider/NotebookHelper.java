package com.evernote.provider;

/** Looks up an account's stored notebook records by guid. */
public class NotebookHelper {

    /** A stored notebook: its guid here and the guid of the notebook on the service. */
    public static class NotebookInfo {
        public String guid;
        public String remoteGuid;
    }

    private final NotebookProvider notebooks;

    public NotebookHelper(NotebookProvider notebooks) {
        this.notebooks = notebooks;
    }

    /**
     * The record of notebook guid: a personal notebook is its own remote notebook, a linked notebook
     * stands for the notebook it links to. Null when neither is stored.
     */
    public NotebookInfo getNotebookInfo(String guid) {
        NotebookInfo info = new NotebookInfo();
        info.guid = guid;
        if (notebooks.hasNotebook(guid, false)) {
            info.remoteGuid = guid;
        } else if (notebooks.hasLinkedNotebook(guid)) {
            info.remoteGuid = notebooks.getNotebookGuid(guid);
        } else {
            return null;
        }
        return info;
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
