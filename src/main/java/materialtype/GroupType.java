package materialtype;

/**
 * Group of a library material (images, cloud fonts, sharing watermarks and themes, home
 * backgrounds); {@link #getType()} is its stored number.
 */
public enum GroupType {
    IMAGE(1),
    CLOUD_FONT(2),
    SHARING_WATER_MARK(3),
    SHARING_THEMES(4),
    HOME_BACKGROUND(5),
    UNKNOWN(-1);

    private final int type;

    GroupType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
