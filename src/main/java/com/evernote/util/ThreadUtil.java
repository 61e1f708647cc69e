package com.evernote.util;

/**
 * Main-thread runners under the name the note screens use; the work is HandlerUtils'.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    /** Runs the task at once on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        HandlerUtils.runOnUiThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        HandlerUtils.runOnUiThread(task);
    }
}
