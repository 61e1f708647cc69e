/*
 * Handles a click on the Plus summary item itself, as opposed to its purchase button: it logs and
 * has the fragment show the detailed feature list for PLUS.
 */
package com.evernote.ui.tiers;

import android.view.View;

import tiers.ServiceLevel;

class PlusTierClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PlusTierClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MultiTierDisplayFragment.LOGGER.debugWithThrowable("mPlusTierSummaryListItem - onClick called", null);
        fragment.showDetailedFeatureList(ServiceLevel.PLUS);
    }
}
