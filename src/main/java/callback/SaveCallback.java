package callback;

/**
 * Told how saving a note went: the new note's guid, or the error message.
 */
public interface SaveCallback {
    void onSaved(String noteGuid);

    void onError(String error);
}
