package com.evernote.help;

import android.os.SystemClock;

/** Lets one click through per window: canClick() is false until window ms after markClicked(). */
public class ClickThrottle {

    private final long windowMillis;
    private long lastClick = -1L;

    public ClickThrottle(long windowMillis) {
        this.windowMillis = windowMillis;
    }

    public synchronized boolean canClick() {
        return lastClick < 0 || SystemClock.elapsedRealtime() - lastClick >= windowMillis;
    }

    public synchronized void markClicked() {
        lastClick = SystemClock.elapsedRealtime();
    }
}
