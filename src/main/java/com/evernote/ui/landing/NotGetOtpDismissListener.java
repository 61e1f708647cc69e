/*
 * Click handler that closes the not-received-code dialog and does nothing else.
 */
package com.evernote.ui.landing;

import android.view.View;

class NotGetOtpDismissListener implements View.OnClickListener {

    final NotGetOTPFragment fragment;

    NotGetOtpDismissListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
