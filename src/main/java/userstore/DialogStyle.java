package userstore;

/** Look of a tier upsell dialog. {@link #getValue()} is its stored number. */
public enum DialogStyle {
    FULLSCREEN1BUTTON_DISMISS(1);

    private final int value;

    DialogStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this number, or null. */
    public static DialogStyle findByValue(int value) {
        for (DialogStyle c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
