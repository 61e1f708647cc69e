package tiers;

/** How related-notes results are put together; {@link #getValue()} is its wire number. */
public enum AssembleType {
    UPDATED(1);

    private final int value;

    AssembleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
