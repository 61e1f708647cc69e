package com.evernote.ui.tags;

import android.view.View;

/**
 * "Not now" on the paywall dialog: closes it the way back does, which tracks the cancel event.
 */
class NotNowClickListener implements View.OnClickListener {
    final GeneralPaywallDialogActivity activity;

    NotNowClickListener(GeneralPaywallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onBackPressed();
    }
}
