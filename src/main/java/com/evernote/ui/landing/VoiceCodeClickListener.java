/*
 * Handles the voice code option in the not-received-code dialog: it asks the target screen to
 * resend the code, then closes the dialog.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class VoiceCodeClickListener implements View.OnClickListener {

    final NotGetOTPFragment fragment;

    VoiceCodeClickListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A failed resend is only printed and skips the tracking event; the dialog closes in both
        // cases.
        try {
            fragment.target.resendCaptcha();
            Tracker.trackEvent("account_signup", "click_sms_help_btn", "voice_code", null);
        } catch (Exception excep) {
            excep.printStackTrace();
        }

        // Close this dialog
        fragment.dismiss();
    }
}
