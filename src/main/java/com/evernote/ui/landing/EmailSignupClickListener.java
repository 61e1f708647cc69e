/*
 * Handles the sign-up-with-email choice in the not-received-code dialog: it closes the dialog,
 * backs out of the phone signup screens and records the choice.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class EmailSignupClickListener implements View.OnClickListener {

    final NotGetOTPFragment fragment;

    EmailSignupClickListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        fragment.mActivity.onBackPressed();
        // A MobileCreateFragment target takes one back step and any other target takes two.
        if (!(fragment.target instanceof MobileCreateFragment)) {
            fragment.mActivity.onBackPressed();
        }

        Tracker.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email", null);
    }
}
