package com.evernote.util;

import android.util.Log;

/**
 * Debug helpers of the note screens: log a caught exception, and a short stack of the callers
 * for debug lines.
 */
public final class DebugUtil {
    private static final String TAG = "DebugUtil";

    private DebugUtil() {
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    /** The calling code's stack, at most {@code depth} frames, one "at ..." per line. */
    public static String getStackTrace(int depth) {
        return StackUtils.getCallers(depth);
    }
}
