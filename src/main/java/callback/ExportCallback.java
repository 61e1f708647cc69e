package callback;

/**
 * Hears an export of reading notes from start to end. It also takes the notebook lookup's answers
 * (exportcallback.ExportCallback) and the note saver's (exportlistener.ExportCallback), under their names.
 */
public interface ExportCallback extends exportcallback.ExportCallback, exportlistener.ExportCallback {

    void startExport(String noteBookId);

    void onExportFail(String message);

    void onExportProgress(String progress);

    void onExportSuccess();

    /** The notebook to export into is known: the export starts. */
    @Override
    default void onNotebookFound(String notebookGuid) {
        startExport(notebookGuid);
    }

    @Override
    default void onFailure(String message) {
        onExportFail(message);
    }

    @Override
    default void onError(String message) {
        onExportFail(message);
    }

    @Override
    default void onProgress(String progress) {
        onExportProgress(progress);
    }

    @Override
    default void onFinished() {
        onExportSuccess();
    }

    /** One note saved; the export ends with onFinished. */
    @Override
    default void onSuccess(String noteGuid) {
    }
}
