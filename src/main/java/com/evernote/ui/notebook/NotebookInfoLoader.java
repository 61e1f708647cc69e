package com.evernote.ui.notebook;

/**
 * Notebook details a note list gathers about the notebook it shows, for the notebook dialogs and
 * commands it starts.
 */
public class NotebookInfoLoader {

    /**
     * A notebook as a note list knows it: besides the common fields, whether it is a linked
     * business notebook, its header label, and the guid of the notebook it was made from.
     */
    public static class NotebookInfo extends NotebookDataSource.NotebookInfo {
        public boolean linkedBusiness;
        public String label;
        public String originalGuid;
    }
}
