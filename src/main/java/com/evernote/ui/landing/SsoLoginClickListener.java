/*
 * Starts the given fragment's SSO login flow when the view is tapped; the listener holds no other
 * state.
 */
package com.evernote.ui.landing;

import android.view.View;

class SsoLoginClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    SsoLoginClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startSsoLogin();
    }
}
