/*
 * Back button handler for the registration fragment that hands the click to the hosting activity's
 * back handling; the host must be a LandingActivityV7.
 */
package com.evernote.ui.landing;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final RegistrationFragment fragment;

    BackClickListener(final RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((LandingActivityV7) fragment.mActivity).onBackPressed();
    }
}
