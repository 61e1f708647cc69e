/*
 * Closes the super VIP selection. It clears masterDetailShown, hides the selection layout and
 * three related views, and may reload tier data.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.eldaren.R;

class TierCarouselDismissClickListener implements View.OnClickListener {
    final NewTierCarouselActivity activity;

    TierCarouselDismissClickListener(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    public void onClick(View view) {
        this.activity.masterDetailShown = false;
        this.activity.superVipSelectionLayout.setVisibility(View.GONE);
        NewTierCarouselActivity newTierCarouselActivity = this.activity;
        // Tier data is requested only when neither the tier request nor the super VIP request is
        // in flight. A click during either request therefore starts no second request.
        if (!newTierCarouselActivity.tierRequestInFlight && !newTierCarouselActivity.superVipRequestInFlight) {
            newTierCarouselActivity.requestTierData();
        }
        this.activity.findViewById(R.id.bg_divider).setVisibility(View.GONE);
        this.activity.findViewById(R.id.tv_purchase_super_vip).setVisibility(View.GONE);
        this.activity.findViewById(R.id.svip_tv_promotion).setVisibility(View.GONE);
    }
}
