/*
 * Runs task after a delay by sleeping on the thread that executes this Runnable, then passes task
 * to HandlerUtils for the UI thread or a worker thread, as mainThread chooses.
 */
package com.evernote.util;

class DelayedRunnable implements Runnable {

    final long delayMillis;
    final boolean mainThread;
    final Runnable task;

    DelayedRunnable(long delayMillis, boolean mainThread, Runnable task) {
        this.delayMillis = delayMillis;
        this.mainThread = mainThread;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Blocks the running thread; a negative delay makes sleep throw
            // IllegalArgumentException, which is only logged, and the task still runs at once.
            Thread.sleep(delayMillis);
        } catch (Exception e) {
            HandlerUtils.log.warnWithThrowable("runAfterDelayImpl - exception thrown while sleeping: ", e);
        }
        HandlerUtils.log.debugWithThrowable("runAfterDelayImpl - delay done; calling run() on runnable", null);
        if (mainThread) {
            HandlerUtils.runOnUiThread(task);
        } else {
            HandlerUtils.runOnWorkerThread(task);
        }
    }
}
