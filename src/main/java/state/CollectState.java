package state;

/**
 * What Collect is doing: the base state is idle; Pending while it saves items, Ready once they can
 * be shown. visible is whether Collect's own screen is showing.
 */
public class CollectState {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Back to idle: Collect's screen is no longer showing. */
    public void reset() {
        visible = false;
    }

    public static class Pending extends CollectState {
    }

    public static class Ready extends CollectState {
    }
}
