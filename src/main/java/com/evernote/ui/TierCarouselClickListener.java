/*
 * On click, animates the landing tier carousel with no delay, but only when a carousel exists and
 * no tier selection is in progress.
 */
package com.evernote.ui;

import android.view.View;

class TierCarouselClickListener implements View.OnClickListener {
  final TierCarouselActivity activity;

  TierCarouselClickListener(TierCarouselActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.landingTierCarousel != null && !activity.inSelection) {
      activity.landingTierCarousel.animateTiers(0L);
    }
  }
}
