/*
 * Reacts to content changes by refreshing the tags fragment at once, unless its lifecycleState is
 * 0, in which case it only sets pendingRefresh so the refresh can be handled later.
 */
package com.evernote.ui.tags;

import android.database.ContentObserver;
import android.os.Handler;

class TagsContentObserver extends ContentObserver {
    final TagsListFragment fragment;

    TagsContentObserver(TagsListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        if (fragment.lifecycleState != 0) {
            fragment.refresh();
        } else {
            fragment.pendingRefresh = true;
        }
    }
}
