package userstore;

/** Kind of a tier upsell dialog offered to a basic user. {@link #getValue()} is its stored number. */
public enum UpsellType {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2);

    private final int value;

    UpsellType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this number, or null. */
    public static UpsellType findByValue(int value) {
        for (UpsellType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
