package app.worker;

/**
 * Fills buildInfo.result off the caller's thread, then wakes the threads waiting on
 * buildInfo.lock.
 */
class BuildInfoLoadThread extends Thread {

    final BuildInfo buildInfo;

    @Override
    public void run() {
        try {
            buildInfo.result = buildInfo.loadResult();
        } finally {
            // Clear the loading flag and wake up any waiters, even on failure
            synchronized (buildInfo.lock) {
                buildInfo.loading = false;
                buildInfo.lock.notifyAll();
            }
        }
    }

    BuildInfoLoadThread(final BuildInfo buildInfo) {
        super();
        this.buildInfo = buildInfo;
    }
}
