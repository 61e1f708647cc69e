package com.evernote.help;

import android.os.Handler;
import android.os.HandlerThread;

import logging.TaggedLogger;

/**
 * A task run on a shared background thread (its work may reach the network): now (execute/complete) or after its delay (schedule/reschedule).
 * It runs only while active; cancel() drops a pending run, shutdown() stops it for good.
 * Subclasses put the work in onTick() or doTask().
 */
public abstract class HelpTask<T> {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(HelpTask.class);

    private static HandlerThread thread;

    private final Handler handler = new Handler(looper());
    private final long delayMillis;
    private volatile boolean active;
    private volatile boolean shutdown;
    private Runnable pending;

    protected HelpTask(long delayMillis, boolean active) {
        this.delayMillis = delayMillis;
        this.active = active;
    }

    private static synchronized android.os.Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("HelpTask");
            thread.start();
        }
        return thread.getLooper();
    }

    public void onTick(T arg) {
        doTask(arg);
    }

    public void doTask(T arg) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void execute(T arg) {
        post(arg, 0L);
    }

    /** The condition the task waited for is met: it runs now. */
    public void complete(T arg) {
        post(arg, 0L);
    }

    public void schedule(T arg) {
        post(arg, delayMillis);
    }

    public void reschedule(T arg) {
        post(arg, delayMillis);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void shutdown() {
        shutdown = true;
        cancel();
    }

    private synchronized void post(final T arg, long delay) {
        if (shutdown || !active) {
            return;
        }
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (HelpTask.this) {
                    if (pending == this) {
                        pending = null;
                    }
                }
                if (active && !shutdown) {
                    onTick(arg);
                }
            }
        };
        handler.postDelayed(pending, delay);
    }
}
