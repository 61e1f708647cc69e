/*
 * When run, selects the stored position in the host fragment's list view, and does nothing if that
 * list view is null at run time.
 */
package com.evernote.ui.tags;

class SafeListSelectionRunnable implements Runnable {
    final TagsListFragment.Host host;
    final int position;

    SafeListSelectionRunnable(TagsListFragment.Host host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void run() {
        if (host.fragment.listView != null) {
            host.fragment.listView.setSelection(position);
        }
    }
}
