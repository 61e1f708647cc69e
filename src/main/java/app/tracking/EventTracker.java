/*
 * Receives analytics events, each given as a category, action, screen id and numeric value.
 */
package app.tracking;

public interface EventTracker {

    public void trackEvent(String category, String action, String screenid, long value );
}
