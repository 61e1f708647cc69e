package analytics;

/**
 * One Collect tracking event: where it happened (the label, e.g. "fle_popover") and what happened
 * there (e.g. "shown", "accept", "dismiss").
 */
public class CollectEvent {
    public final String label;
    public final String action;

    public CollectEvent(String label, String action) {
        this.label = label;
        this.action = action;
    }
}
