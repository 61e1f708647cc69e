package state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of state values kept between screens; emptied when the preferences are cleared.
 */
public final class StateCache {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private StateCache() {
    }

    public static void clear() {
        VALUES.clear();
    }
}
