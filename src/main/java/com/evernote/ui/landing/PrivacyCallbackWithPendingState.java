package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Outer-stage callback for showLoginPage. param1 to param4 hold startBootstrap, withMessage,
 * withFullPhone and forceToStartBootstrap, in that order.
 */
class PrivacyCallbackWithPendingState implements EvernoteFragmentPagerAdapter.PendingCallback {
    final com.evernote.ui.landing.LandingActivityV7 outer;
    final boolean wechatLogin;
    final boolean param1, param2, param3, param4;

    PrivacyCallbackWithPendingState(final com.evernote.ui.landing.LandingActivityV7 landingActivity, final boolean fromWechat, boolean _p1, boolean _p2, boolean _p3, boolean _p4) {
        this.outer = landingActivity;
        this.wechatLogin = fromWechat;
        this.param1 = _p1;
        this.param2 = _p2;
        this.param3 = _p3;
        this.param4 = _p4;
    }

    @Override
    public void onFragmentsReady() {
        // The prefill is read before showPosition, while the current page is still the one being
        // left. The Wechat create page gives its username, Wechat registration gives its email,
        // and any other page gives the landing text.
        final BaseAuthFragment f = outer.getCurrentFragment();
        final String prefill = f instanceof WechatCreateWithMobileFragment
                ? ((WechatCreateWithMobileFragment)f).getPrefillUsername()
                : (f instanceof RegistrationFragmentFromWechat
                ? ((RegistrationFragmentFromWechat)f).getEmail()
                : outer.getBobLandingFragment().getPrefillText());

        outer.getStateFragment().showPosition(wechatLogin ? 4 : 1);

        outer.getStateFragment().setPendingCallback(new LoginPageSetupCallback(this, prefill));

        // Cleared so that this stage runs only once.
        outer.pagerAdapter.setPendingCallback(null);
    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
    }

    @Override
    public void onFragmentsDestroyed() {
    }
}
