/*
 * Error consumer for a menu item's enable state: it logs the throwable and disables the given
 * item. Its counterpart MenuItemUpdater applies the Boolean on success.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

class MenuItemErrorHandler implements Consumer {
    final CeNoteFragment fragment;
    final MenuItem menuItem;

    MenuItemErrorHandler(CeNoteFragment ceNoteFragment, MenuItem menuItem) {
        this.fragment = ceNoteFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Object obj) throws Exception {
        Throwable throwable = (Throwable) obj;
        CeNoteFragment.LOG.errorWithThrowable(throwable, null);
        // Failure always leaves the item disabled, so a failed check never leaves an action
        // available.
        this.fragment.updateMenuItem(this.menuItem, false);
    }
}
