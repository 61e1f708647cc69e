/*
 * Consumer that enables or disables a stored menu item through the fragment, using each Boolean it
 * receives. MenuItemErrorHandler disables the same kind of item on failure.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

class MenuItemUpdater implements Consumer {
    final CeNoteFragment fragment;
    final MenuItem menuItem;

    MenuItemUpdater(CeNoteFragment ceNoteFragment, MenuItem menuItem) {
        this.fragment = ceNoteFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The value must be a Boolean. Unboxing for updateMenuItem means a null would fail.
        Boolean enabled = (Boolean) obj;
        this.fragment.updateMenuItem(this.menuItem, enabled);
    }
}
