package com.evernote.sync;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work that failed against the service once more, later, on one background thread.
 */
public final class SyncQueue {

    /** Reading chosen: a queued task runs once, a minute after it was queued. */
    private static final long RETRY_DELAY_SECONDS = 60;

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    private SyncQueue() {
    }

    public static void enqueue(Runnable task) {
        EXECUTOR.schedule(task, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
