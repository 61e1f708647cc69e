package userstore;

/** When, relative to the first-launch experience, a tier upsell dialog may show. {@link #getValue()} is its stored number. */
public enum FleTiming {
    IMMEDIATELY(1),
    BEFORE_FLE(2),
    AFTER_FLE(3),
    NOTE_CLOSE(4),
    SUITABLE(5);

    private final int value;

    FleTiming(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this number, or null. */
    public static FleTiming findByValue(int value) {
        for (FleTiming c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
