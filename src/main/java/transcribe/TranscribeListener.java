package transcribe;

/**
 * The recording panel's side of a live transcription: shown while it runs, the interim text as it
 * comes, hidden when it stops.
 */
public interface TranscribeListener {
    void showTranscribing();

    void setTranscribeText(String result);

    void hideTranscribing();
}
