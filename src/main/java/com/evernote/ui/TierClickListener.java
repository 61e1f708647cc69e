/*
 * On a click, restarts the landing tier carousel's animations by calling startAnimations with 0L.
 * Nothing happens if the carousel does not exist yet or the activity has animations disabled.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.widget.NewPricingTierView;

class TierClickListener implements View.OnClickListener {

    final NewTierCarouselActivity activity;

    TierClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewPricingTierView landingTierCarousel = this.activity.landingTierCarousel;
        if (landingTierCarousel != null && !this.activity.animationsDisabled) {
            landingTierCarousel.startAnimations(0L);
        }
    }
}
