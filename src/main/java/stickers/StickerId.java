package stickers;

/** Sticker of a smart tag; {@link #getValue()} is the sticker_id stored in smart_tags_table. */
public enum StickerId {
    HOME(1),
    ACTION(2),
    REJECTED(3),
    APPROVED(4),
    TRAVEL(5),
    WORK(6);

    private final int value;

    StickerId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
