/*
 * Handles the purchase button on the Premium summary item: it logs the click and asks the
 * MultiTierDisplayFragment to open its billing-period picker for PREMIUM, passing true as the
 * second argument.
 */
package com.evernote.ui.tiers;

import android.view.View;

import tiers.ServiceLevel;

class PremiumPurchaseClickListener  implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PremiumPurchaseClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MultiTierDisplayFragment.LOGGER.debugWithThrowable("mPremiumTierSummaryListItem - purchase button clicked", null);
        fragment.showPeriodicitySelectionDialog(ServiceLevel.PREMIUM, true);
    }
}
