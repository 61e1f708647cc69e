package com.evernote.ui.landing;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Inner-stage callback that fills in the login page once it exists, then clears itself.
 */
class LoginPageSetupCallback implements EvernoteFragmentPagerAdapter.PendingCallback {
    final com.evernote.ui.landing.PrivacyCallbackWithPendingState owner;
    final String username;

    LoginPageSetupCallback(com.evernote.ui.landing.PrivacyCallbackWithPendingState owner, String username) {
        this.owner = owner;
        this.username = username;
    }

    @Override
    public void onFragmentsReady() {
        final String from = username;

        // Inner page 4 for Wechat, otherwise page 1.
        LoginFragmentV7 f = owner.wechatLogin ? (LoginFragmentFromWechat) owner.outer.getStateFragment().getFragmentAt(4) : owner.outer.getLoginFragment();
        if (owner.wechatLogin) {
            ((LoginFragmentFromWechat)f).setupWechatViews();
        } else {
            if (f.usernameView != null) {
                f.usernameView.requestFocus();
            }
        }

        f.setPrefilledUsername(from);
        // param1 drives the message visibility. The remaining flags are set before
        // applyLoginOptions so that it sees all of them.
        f.loginMessage.setVisibility(owner.param1 ? View.VISIBLE : View.GONE);
        f.withMessage = owner.param2;
        f.withFullPhone = owner.param3;
        f.forceToStartBootstrap = owner.param4;
        f.applyLoginOptions();

        owner.outer.getStateFragment().setPendingCallback(null);
    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
    }

    @Override
    public void onFragmentsDestroyed() {
    }
}
