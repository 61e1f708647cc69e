package attributes;

/**
 * What recognition data a resource has (has_recognition column); 0, as new drafts store, means none.
 */
public enum RecognitionType {
    // Chosen reading: 1 stays for the server's image recognition, so document search strings take 2.
    DOCUMENT_SEARCH_STRING(2);

    private final int value;

    RecognitionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
