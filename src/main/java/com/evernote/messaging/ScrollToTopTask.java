/*
 * Scrolls the owning fragment's list back to row 0; ScrollToTopRunnable posts it to the list, so
 * it runs on a later pass of the UI thread.
 */
package com.evernote.messaging;

class ScrollToTopTask implements Runnable {
    final ScrollToTopRunnable runnable;

    ScrollToTopTask(ScrollToTopRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.updater.loader.owner.listView.setSelection(0);
    }
}
