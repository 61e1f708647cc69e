package com.evernote.ui.landing;

/**
 * Runs when the Smart Lock save of the sign-in credentials is over (saved, declined or failed):
 * the login finishes.
 */
class SmartLockSaveCallback implements Runnable {

    final LandingActivityV7 activity;

    SmartLockSaveCallback(final LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleFinishLoginSuccess();
    }
}
