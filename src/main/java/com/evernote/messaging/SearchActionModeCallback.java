package com.evernote.messaging;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Same behaviour as the inline callback in onCreateView, used for the empty-state search bar.
 * Pull-to-refresh is off while search mode is active and on again when it ends (setRefreshEnabled(true)
 * turns it off). The owner's actionMode is cleared so onDestroyView doesn't finish a mode that has already ended.
 */
class SearchActionModeCallback implements ActionMode.Callback {

    private ThreadListUpdater updater;

    public SearchActionModeCallback(ThreadListUpdater updater) {
        this.updater = updater;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updater.loader.owner.actionMode = mode;
        updater.loader.owner.mActivity.setActionMode(mode);
        updater.loader.owner.setRefreshEnabled(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        updater.loader.owner.actionMode = null;
        updater.loader.owner.mActivity.setActionMode(null);
        updater.loader.owner.setRefreshEnabled(false);
    }
}
