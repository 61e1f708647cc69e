/*
 * Close handler for the mobile reset verify dialog; dismissing with state loss allowed avoids an
 * exception if state was already saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class ResetVerifyCloseListener implements View.OnClickListener {

    final MobileResetVerifyFragment fragment;

    ResetVerifyCloseListener(final MobileResetVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.dismissAllowingStateLoss();
    }
}
