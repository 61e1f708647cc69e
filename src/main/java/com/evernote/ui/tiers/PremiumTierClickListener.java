/*
 * Handles a click on the Premium summary item itself, as opposed to its purchase button: it logs
 * and has the fragment show the detailed feature list for PREMIUM.
 */
package com.evernote.ui.tiers;

import android.view.View;

import tiers.ServiceLevel;

class PremiumTierClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PremiumTierClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MultiTierDisplayFragment.LOGGER.debugWithThrowable("mPremiumTierSummaryListItem - onClick called", null);
        fragment.showDetailedFeatureList(ServiceLevel.PREMIUM);
    }
}
