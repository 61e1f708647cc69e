package com.evernote.ui;

import io.reactivex.functions.Consumer;

/**
 * Receives the drawer's states after the Collect prompt was accepted; once the drawer is open, the
 * entry the prompt points at becomes the drawer's selected entry.
 */
class CollectDrawerStateConsumer implements Consumer<Object> {
    final HomeDrawerFragment fragment;
    final int item;

    CollectDrawerStateConsumer(HomeDrawerFragment fragment, int item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void accept(Object state) {
        // Reading chosen: the number passed (15) is the drawer entry of Collect.
        if (state == DrawerAbstractActivity.DrawerState.OPENED) {
            fragment.setSelectedItem(item);
        }
    }
}
