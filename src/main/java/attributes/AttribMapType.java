package attributes;

/**
 * Which attribute map of a note a row of the note attribute map tables (map_type column) belongs to.
 */
public enum AttribMapType {
    // Chosen reading: the column keeps a small code, like the tree's other stored enums (RecognitionType).
    APP_DATA(1);

    private final int value;

    AttribMapType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
