package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Outer-stage callback for onLoginAfterBootstrap. It selects inner page 0 and hands boxed, which
 * may be null, to the inner stage.
 */
class LoginPrefillCallback implements EvernoteFragmentPagerAdapter.PendingCallback {
    final com.evernote.ui.landing.LandingActivityV7 outer;
    final boolean flag;

    final Boolean boxed;

    LoginPrefillCallback(final com.evernote.ui.landing.LandingActivityV7 landingActivity, final boolean _flag, final Boolean _boxed) {
        this.outer = landingActivity;
        this.flag = _flag;
        this.boxed = _boxed;
    }

    @Override
    public void onFragmentsReady() {
        outer.getStateFragment().showPosition(0);

        outer.getStateFragment().setPendingCallback(new SignInPrefillSetupCallback(this));

        outer.pagerAdapter.setPendingCallback(null);
    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
    }

    @Override
    public void onFragmentsDestroyed() {
    }
}
