package com.evernote.ui;

import io.reactivex.functions.Predicate;

/**
 * Turns an error of the splash checks (a timeout, a failed request) into completion, so the launch
 * goes on, as long as the start screen is still there.
 */
class SplashBlockChecker implements Predicate<Throwable> {

    final HomeActivity activity;

    SplashBlockChecker(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(Throwable error) {
        HomeActivity.log.debugWithThrowable("splash checks failed", error);
        return !activity.isFinishing();
    }
}
