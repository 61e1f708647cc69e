package tiers;

/** Why the service refused a call; {@link #getValue()} is its wire number. */
public enum ErrorCode {
    BAD_DATA_FORMAT(2),
    PERMISSION_DENIED(3);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The code with this number, or null. */
    public static ErrorCode findByValue(int value) {
        for (ErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
