package com.evernote.util;

/**
 * Names the callers of the current method, for debug logs.
 */
public final class StackUtils {
    private StackUtils() {
    }

    /**
     * Up to {@code depth} frames above the method that called this one (this helper and
     * Thread.getStackTrace are skipped), each on its own line.
     */
    public static String getCallers(int depth) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        int start = 3;
        while (start < trace.length && trace[start].getClassName().startsWith("com.evernote.util.")) {
            start++;
        }
        for (int i = start; i < trace.length && i < start + depth; i++) {
            sb.append("\n\tat ").append(trace[i]);
        }
        return sb.toString();
    }
}
