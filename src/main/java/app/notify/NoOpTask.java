package app.notify;

/**
 * Empty action, passed where a dialog button needs a Runnable.
 */
class NoOpTask implements Runnable {
    @Override
    public void run() {
        // nothing to do
    }
}
