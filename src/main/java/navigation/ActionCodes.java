package navigation;

/** Drawer positions of the action codes. */
public final class ActionCodes {
    private ActionCodes() {
    }

    /** A code is its entry's position + 1 (the codes.ActionCodes convention), so the position is code - 1. */
    public static int positionOf(int code) {
        return code - 1;
    }
}
