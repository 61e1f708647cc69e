package exportlistener;

/**
 * Hears how an export or a note save goes: progress, an error message, the saved note's guid on
 * success, and the end.
 */
public interface ExportCallback {

    void onError(String message);

    void onFinished();

    void onProgress(String progress);

    void onSuccess(String noteGuid);
}
