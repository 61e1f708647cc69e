/*
 * Defines the two actions the tracking code posts on ActionBus: an Event that carries one
 * analytics event's fields, and a Reset that carries no data.
 */
package tracking;

import java.util.Map;

import action.ActionBus;

/**
 * Tracking actions posted on the ActionBus: an event to track, or a reset of the tracking session.
 */
public abstract class TrackingAction implements ActionBus.Action {

    /**
     * Because the constructor is private, only the nested Event and Reset can extend this class.
     */
    private TrackingAction() {
    }

    public static final class Event extends TrackingAction {
        private final String category;
        private final String eventAction;
        private final String label;
        private final Long value;
        private final Map<String, String> extras;

        /**
         * Stores the arguments as given, with no null checks; extras is kept by reference, not
         * copied.
         */
        public Event(String category, String eventAction, String label, Long value, Map<String, String> extras) {
            this.category = category;
            this.eventAction = eventAction;
            this.label = label;
            this.value = value;
            this.extras = extras;
        }

        public String category() {
            return category;
        }

        public String eventAction() {
            return eventAction;
        }

        public String label() {
            return label;
        }

        public Long value() {
            return value;
        }

        public Map<String, String> extras() {
            return extras;
        }
    }

    public static final class Reset extends TrackingAction {
    }
}
