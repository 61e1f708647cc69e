package com.evernote.ui;

import io.reactivex.functions.Predicate;

/**
 * Lets the OEM check through only when it has something to show.
 */
class OemSingleMapper implements Predicate<Boolean> {

    @Override
    public boolean test(Boolean hasMessage) {
        return hasMessage;
    }
}
