package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * Inner-stage callback that puts the landing prefill text into the registration page: inner page 5
 * for Wechat, otherwise page 0.
 */
class RegistrationPageSetupCallback implements EvernoteFragmentPagerAdapter.PendingCallback {
    final com.evernote.ui.landing.RegistrationPrefillCallback owner;

    RegistrationPageSetupCallback(com.evernote.ui.landing.RegistrationPrefillCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFragmentsReady() {
        if (owner.fromWechat) {
            final RegistrationFragmentFromWechat f = (RegistrationFragmentFromWechat) owner.outer.getStateFragment().getFragmentAt(5);
            final String prefill = owner.outer.getBobLandingFragment().getPrefillText();
            // If the view doesn't exist yet, the prefill is passed as the EXTRA_PREFILL_USERNAME
            // argument instead, the same key that attachPrefillArguments uses.
            if (f.usernameView != null) {
                f.usernameView.setText(prefill);
            } else {
                Bundle b = new Bundle();
                b.putString("EXTRA_PREFILL_USERNAME", prefill);
                f.setArguments(b);
            }

            if (f.usernameView != null) {
                f.usernameView.requestFocus();
            }

            // Cleared so that this stage runs only once.
            owner.outer.getStateFragment().setPendingCallback(null);
        } else {
            final RegistrationFragment f = owner.outer.getRegistrationFragment();
            final String prefill = owner.outer.getBobLandingFragment().getPrefillText();
            if (f.getEmailEdit() != null) {
                f.getEmailEdit().setText(prefill);
            } else {
                Bundle b = new Bundle();
                b.putString("EXTRA_PREFILL_USERNAME", prefill);
                f.setArguments(b);
            }

            if (f.getEmailEdit() != null) {
                f.getEmailEdit().requestFocus();
            }

            owner.outer.getStateFragment().setPendingCallback(null);
        }

    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
    }

    @Override
    public void onFragmentsDestroyed() {
    }
}
