package summary;

/**
 * Told the generated summary text of a note, or that generating it failed.
 */
public interface SummaryListener {
    void onSuccess(String summary);

    void onFailure();
}
