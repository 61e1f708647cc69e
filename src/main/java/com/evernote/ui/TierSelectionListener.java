/*
 * Forwards each pricing-tier pick from the tier view to the carousel activity, which animates to
 * the matching service level. Premium, basic and plus map one for one to their UserTier values.
 */
package com.evernote.ui;

import com.evernote.ui.widget.PricingTierView;

class TierSelectionListener implements PricingTierView.TierSelectionListener {
  final TierCarouselActivity activity;

  TierSelectionListener(TierCarouselActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPremiumSelected() {
    activity.animateToServiceLevel(com.evernote.ui.UserTier.PREMIUM);
  }

  @Override
  public void onBasicSelected() {
    activity.animateToServiceLevel(com.evernote.ui.UserTier.BASIC);
  }

  @Override
  public void onPlusSelected() {
    activity.animateToServiceLevel(com.evernote.ui.UserTier.PLUS);
  }
}
