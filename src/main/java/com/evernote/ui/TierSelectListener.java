/*
 * Maps each tier selection to a pager page, using the tier's value minus one as the page index.
 */
package com.evernote.ui;

import com.evernote.ui.widget.PricingTierView;

import com.evernote.ui.UserTier;

class TierSelectListener implements PricingTierView.TierSelectionListener {

    final TierCarouselActivity activity;

    TierSelectListener(final TierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        // Example: if PREMIUM's value were 3, the pager would move to page 2.
        activity.viewPager.setCurrentItem(UserTier.PREMIUM.getValue()-1);
    }

    @Override
    public void onBasicSelected() {
        activity.viewPager.setCurrentItem(UserTier.BASIC.getValue()-1);
    }

    @Override
    public void onPlusSelected() {
        activity.viewPager.setCurrentItem(UserTier.PLUS.getValue()-1);
    }
}
