package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Outer-stage callback for showRegistrationPage. It selects inner page 5 for Wechat or 0
 * otherwise, installs the inner setup callback, then clears itself so that it runs once.
 */
class RegistrationPrefillCallback implements EvernoteFragmentPagerAdapter.PendingCallback {
    final com.evernote.ui.landing.LandingActivityV7 outer;
    final boolean fromWechat;

    RegistrationPrefillCallback(final com.evernote.ui.landing.LandingActivityV7 landingActivity, final boolean fromWechat) {
        this.outer = landingActivity;
        this.fromWechat = fromWechat;
    }

    @Override
    public void onFragmentsReady() {
        outer.getStateFragment().showPosition(fromWechat ? 5 : 0);

        outer.getStateFragment().setPendingCallback(new RegistrationPageSetupCallback(this));

        outer.pagerAdapter.setPendingCallback(null);
    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
    }

    @Override
    public void onFragmentsDestroyed() {
    }
}
