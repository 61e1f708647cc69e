/*
 * Closes the tier confirmation activity from its get-started button, first setting result code
 * 34217 so the caller can tell this exit apart from a back press (34216).
 */
package com.evernote.ui.tiers;

import android.view.View;

class GetStartedClickListener implements View.OnClickListener{

    final TierSuccessConfirmationActivity activity;

    GetStartedClickListener(TierSuccessConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TierSuccessConfirmationActivity.LOG.debugWithThrowable("refreshForServiceLevel - mGetStartedTextView clicked for level = " + activity.serviceLevel.name(), null);
        activity.setResult(34217);
        activity.finish();
    }
}
