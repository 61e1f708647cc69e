// Stand-in for the maker's android arch log library's LogcatTree: writes log lines to the Android log under a
// default tag (a line's own tag wins).
package com.evernote.android.arch.log;

import android.util.Log;

public class LogcatTree implements LogTree {
    private final String defaultTag;

    public LogcatTree(String defaultTag) {
        this.defaultTag = defaultTag;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, Throwable throwable, String message) {
        Log.println(priority, tag != null ? tag : defaultTag, LogLines.text(message, throwable));
    }
}
