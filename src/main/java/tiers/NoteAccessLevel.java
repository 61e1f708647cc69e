package tiers;

/** Access a recipient has to a shared note; {@link #getValue()} is the privilege number. */
public enum NoteAccessLevel {
    READ_NOTE(1),
    MODIFY_NOTE(2),
    FULL_ACCESS(3);

    private final int value;

    NoteAccessLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The level with this number, or null. */
    public static NoteAccessLevel findByValue(int value) {
        for (NoteAccessLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return null;
    }
}
