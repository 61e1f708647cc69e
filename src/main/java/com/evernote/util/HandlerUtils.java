package com.evernote.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import logging.TaggedLogger;

/**
 * Runs tasks on the main thread or on one shared background thread, now or after a delay.
 */
public final class HandlerUtils {

    static final TaggedLogger log = TaggedLogger.forClass(HandlerUtils.class);

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Handler worker;

    private HandlerUtils() {
    }

    private static synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("HandlerUtils-worker");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(long delayMillis, Runnable task) {
        MAIN.postDelayed(task, delayMillis);
    }

    /**
     * @param mainThread true for the main thread, false for the background thread
     */
    public static void postDelayed(long delayMillis, boolean mainThread, Runnable task) {
        (mainThread ? MAIN : worker()).postDelayed(task, delayMillis);
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnWorkerThread(Runnable task) {
        worker().post(task);
    }
}
