/*
 * Forwards each tier tap from the pricing tier view to the activity's animated tier selection, one
 * UserTier per callback. It goes through selectTierWithAnimation, not the pager index the pager
 * selector sets.
 */
package com.evernote.ui;

import com.evernote.ui.widget.NewPricingTierView;

import com.evernote.ui.UserTier;

class NewTierCarouselTierSelector implements NewPricingTierView.PricingTierListener {
    final NewTierCarouselActivity activity;

    NewTierCarouselTierSelector(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onPremiumSelected() {
        this.activity.selectTierWithAnimation(UserTier.PREMIUM);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onBasicSelected() {
        this.activity.selectTierWithAnimation(UserTier.BASIC);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onPlusSelected() {
        this.activity.selectTierWithAnimation(UserTier.PLUS);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierListener
    public void onProSelected() {
        // Pro is passed as its tier here, while the pager selector sends it to the last page.
        this.activity.selectTierWithAnimation(UserTier.PRO);
    }
}
