/*
 * Closes the SSO login fragment on tap, allowing state loss so it still closes after state is
 * saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class SsoDismissClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    SsoDismissClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissAllowingStateLoss();
    }
}
