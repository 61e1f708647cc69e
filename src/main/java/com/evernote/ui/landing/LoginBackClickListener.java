/*
 * Forwards a tap to the back press of the fragment's host activity, not of the fragment itself.
 */
package com.evernote.ui.landing;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginBackClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.onBackPressed();
    }
}
