package exportcallback;

/** Hears where the reading notes go: the special notebook was found, or finding/making it failed. */
public interface ExportCallback {

    void onFailure(String message);

    void onNotebookFound(String notebookGuid);
}
