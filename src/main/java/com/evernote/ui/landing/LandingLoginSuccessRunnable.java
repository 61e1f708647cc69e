/*
 * Wraps the landing activity's login-success step so it can be passed wherever a Runnable is
 * expected.
 */
package com.evernote.ui.landing;

class LandingLoginSuccessRunnable implements Runnable {
    final LandingActivityV7 activity;

    LandingLoginSuccessRunnable(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleFinishLoginSuccess();
    }
}
