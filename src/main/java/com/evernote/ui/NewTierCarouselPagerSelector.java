/*
 * Turns tier taps in the pricing tier view into page changes on the carousel's view pager, with no
 * animation step. Premium, basic and plus map to a page index, and pro maps to the last page.
 */
package com.evernote.ui;

import android.support.v4.view.RangedViewPager;

import com.evernote.ui.widget.NewPricingTierView;

import com.evernote.ui.UserTier;

class NewTierCarouselPagerSelector implements NewPricingTierView.PricingTierListener {
    final NewTierCarouselActivity activity;

    NewTierCarouselPagerSelector(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onPremiumSelected() {
        // Pages are zero-based and tier values are one-based: a tier whose value is 2 opens page
        // 1.
        this.activity.viewPager.setCurrentItem(UserTier.PREMIUM.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onBasicSelected() {
        this.activity.viewPager.setCurrentItem(UserTier.BASIC.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onPlusSelected() {
        this.activity.viewPager.setCurrentItem(UserTier.PLUS.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onProSelected() {
        NewTierCarouselActivity newTierCarouselActivity = this.activity;
        RangedViewPager rangedViewPager = newTierCarouselActivity.viewPager;
        // Pro always takes the last page, whatever its tier value: with 4 pages that is index 3.
        rangedViewPager.setCurrentItem(rangedViewPager.getAdapter().getCount() - 1);
    }
}
