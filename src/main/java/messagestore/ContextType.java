package messagestore;

/** What a message attachment or shared item points to; {@link #getValue()} is its stored type number. */
public enum ContextType {
    NOTE(1),
    NOTEBOOK(2);

    private final int value;

    ContextType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
