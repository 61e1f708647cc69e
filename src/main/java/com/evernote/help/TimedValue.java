package com.evernote.help;

import android.os.SystemClock;

/**
 * A value that times out: once timeout ms have passed since it was set, the next read calls
 * onTimeout() first (which usually resets the value).
 */
public class TimedValue<T> {

    private final long timeoutMillis;
    private T value;
    private long setAt = -1L;

    public TimedValue(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    protected synchronized void onTimeout() {
    }

    public synchronized T get() {
        if (setAt >= 0 && SystemClock.elapsedRealtime() - setAt >= timeoutMillis) {
            setAt = -1L;
            onTimeout();
        }
        return value;
    }

    public synchronized void set(T value) {
        this.value = value;
        setAt = SystemClock.elapsedRealtime();
    }
}
