// Stand-in for the maker's native crash handler library (com.evernote.android.crash), which can't be taken from a
// registry: it catches crashes of native code on devices. No native code runs here, so no crash is ever recorded
// and there is no last crash to report.
package com.evernote.android.crash;

public final class CrashHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private boolean ignorePoorBacktraces;

    private CrashHandler() {
    }

    public static CrashHandler instance() {
        return INSTANCE;
    }

    public void ignorePoorBacktraces(boolean ignore) {
        ignorePoorBacktraces = ignore;
    }

    /** The text of the native crash that ended the previous run, or null when there was none. */
    public String getLastException() {
        return null;
    }
}
