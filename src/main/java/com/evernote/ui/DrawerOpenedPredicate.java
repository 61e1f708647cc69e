/*
 * Matches only drawer state events equal to DrawerState.OPENED, which ends the drawer-state stream
 * in CollectPromptListener.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class DrawerOpenedPredicate implements Predicate<Object> {

    DrawerOpenedPredicate(final HomeDrawerFragment fragment) { }

    @Override
    public boolean test(Object val) throws Exception {
        return val.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }
}
