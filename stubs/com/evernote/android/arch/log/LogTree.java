// Stand-in for the log tree type of the maker's android arch log library: a place log lines go to (logcat, a file,
// a filter or a group of trees).
package com.evernote.android.arch.log;

public interface LogTree {
    /** Whether a line of this priority (android.util.Log levels) and tag would be written. */
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, Throwable throwable, String message);
}
