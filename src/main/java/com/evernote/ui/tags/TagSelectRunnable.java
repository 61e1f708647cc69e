/*
 * When run, asks the host's fragment to select the stored tag string.
 */
package com.evernote.ui.tags;

class TagSelectRunnable implements Runnable {
    final TagsListFragment.Host host;
    final String tag;

    TagSelectRunnable(TagsListFragment.Host host, String tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void run() {
        host.fragment.selectTag(tag);
    }
}
