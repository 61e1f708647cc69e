/*
 * Handles the purchase button on the Plus summary item: it logs the click and asks the
 * MultiTierDisplayFragment to open its billing-period picker for PLUS, passing true as the second
 * argument.
 */
package com.evernote.ui.tiers;

import android.view.View;

import tiers.ServiceLevel;

class PlusPurchaseClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PlusPurchaseClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MultiTierDisplayFragment.LOGGER.debugWithThrowable("mPlusTierSummaryListItem - purchase button clicked", null);
        fragment.showPeriodicitySelectionDialog(ServiceLevel.PLUS, true);
    }
}
