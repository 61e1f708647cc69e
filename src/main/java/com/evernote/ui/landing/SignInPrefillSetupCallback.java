package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Passes boxed to the registration page unchanged, null included, then clears itself.
 */
class SignInPrefillSetupCallback implements EvernoteFragmentPagerAdapter.PendingCallback {
    final com.evernote.ui.landing.LoginPrefillCallback owner;

    SignInPrefillSetupCallback(com.evernote.ui.landing.LoginPrefillCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFragmentsReady() {
        final RegistrationFragment f = owner.outer.getRegistrationFragment();
        f.fragmentWillBeShown(owner.boxed);
        owner.outer.getStateFragment().setPendingCallback(null);
    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
    }

    @Override
    public void onFragmentsDestroyed() {
    }
}
