package com.evernote.ui;

import io.reactivex.functions.Action;

/**
 * Logs that no splash check had anything to show.
 */
class SplashCompleteAction implements Action {

    @Override
    public void run() {
        HomeActivity.log.debugWithThrowable("splash checks done - nothing to show", null);
    }
}
