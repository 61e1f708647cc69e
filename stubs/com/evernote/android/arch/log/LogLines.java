// Part of the stand-in for the maker's android arch log library: builds the text of one log line.
package com.evernote.android.arch.log;

import android.util.Log;

final class LogLines {
    private LogLines() {
    }

    static String text(String message, Throwable throwable) {
        if (throwable == null) {
            return String.valueOf(message);
        }
        String trace = Log.getStackTraceString(throwable);
        return message == null ? trace : message + '\n' + trace;
    }
}
