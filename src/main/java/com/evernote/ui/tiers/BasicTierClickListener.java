/*
 * Handles a click on the Basic select button in a TierExplanationFragment. It logs, records two
 * analytics events through the fragment, then opens the confirmation screen for BASIC and waits
 * for its result.
 */
package com.evernote.ui.tiers;

import android.view.View;

import tiers.ServiceLevel;

class BasicTierClickListener implements View.OnClickListener {

    final TierExplanationFragment fragment;

    BasicTierClickListener(TierExplanationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TierExplanationFragment.LOG.debugWithThrowable("configureCallToActionButtons - Select Basic button clicked", null);
        fragment.trackTierEvent("selected_basic_expanded");
        fragment.logTierSelectionEvent("select_basic", "selected_basic");
        // No SKU is passed; the fragment's offer code travels in the intent, and 34215 is the
        // request code the result comes back under.
        fragment.startActivityForResult(TierSuccessConfirmationActivity.createIntent(fragment.mActivity, fragment.getAccount(), ServiceLevel.BASIC, null, fragment.offerCode), 34215);
    }
}
