package com.evernote.help;

import android.os.SystemClock;

/**
 * A cached value that is worked out again by refresh() when read more than timeout ms after it
 * was last set. A change of the value is told to the listener.
 */
public class LockTimeoutTimer<T> {

    public interface ChangeListener {
        void onChanged(Object from, Object to);
    }

    private final long timeoutMillis;
    private final ChangeListener listener;
    private T value;
    private long setAt = -1L;

    public LockTimeoutTimer(long timeoutMillis, ChangeListener listener) {
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    /** Works the value out again; subclasses call setValue(). */
    protected synchronized void refresh() {
    }

    public synchronized T getValue() {
        if (setAt < 0 || SystemClock.elapsedRealtime() - setAt >= timeoutMillis) {
            refresh();
        }
        return value;
    }

    public synchronized void setValue(T newValue) {
        T old = value;
        value = newValue;
        setAt = SystemClock.elapsedRealtime();
        if (listener != null && (old == null ? newValue != null : !old.equals(newValue))) {
            listener.onChanged(old, newValue);
        }
    }
}
