package com.evernote.util;

import java.util.Map;

/**
 * Renders values for debug logs.
 */
public final class DebugUtils {
    private DebugUtils() {
    }

    /** "{key=value, ...}" one entry after another, or "null". */
    public static String toLogString(Map<?, ?> map) {
        return String.valueOf(map);
    }
}
