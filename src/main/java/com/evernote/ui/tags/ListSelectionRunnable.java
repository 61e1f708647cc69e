/*
 * When run, sets the selection of the given fragment's list view to the stored position, so the
 * list view must already exist at that time.
 */
package com.evernote.ui.tags;

class ListSelectionRunnable implements Runnable {
    final TagsListFragment fragment;
    final int position;

    ListSelectionRunnable(TagsListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(position);
    }
}
