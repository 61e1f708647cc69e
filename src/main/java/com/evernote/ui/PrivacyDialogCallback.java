package com.evernote.ui;

import android.view.View;

import com.obnevio.privacy.PrivacyCallback;

/**
 * The drawer screen's answer to the privacy dialog: agreeing hides the privacy mask, refusing
 * leaves it showing, so a tap on it opens the dialog again.
 */
class PrivacyDialogCallback implements PrivacyCallback {
    final DrawerAbstractActivity activity;

    PrivacyDialogCallback(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgreed() {
        activity.privacyPolicyMask.setVisibility(View.GONE);
    }

    @Override
    public void onDisagreed() {
        activity.privacyPolicyMask.setVisibility(View.VISIBLE);
    }
}
