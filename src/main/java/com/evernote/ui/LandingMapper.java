package com.evernote.ui;

import io.reactivex.functions.Predicate;

/**
 * Lets the landing check through only when it has something to show.
 */
class LandingMapper implements Predicate<Boolean> {

    @Override
    public boolean test(Boolean hasMessage) {
        return hasMessage;
    }
}
