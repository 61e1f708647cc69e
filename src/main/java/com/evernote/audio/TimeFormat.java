package com.evernote.audio;

import java.util.Locale;

/** Formats a recording time given in whole seconds. */
public enum TimeFormat {
    /** "HH:mm:ss", hours always shown. */
    WITH_HOURS;

    public String getTimeString(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
