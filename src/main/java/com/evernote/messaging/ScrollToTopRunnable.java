/*
 * Close listener for the empty-state search bar: when run, it reaches the fragment through
 * updater, loader and owner, and if the list exists it posts a ScrollToTopTask that selects the
 * first row.
 */
package com.evernote.messaging;

import android.widget.ListView;

class ScrollToTopRunnable implements Runnable {
    final ThreadListUpdater updater;

    ScrollToTopRunnable(ThreadListUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        ListView listView = updater.loader.owner.listView;
        if (listView != null) {
            listView.post(new ScrollToTopTask(this));
        }
    }
}
