/*
 * Task that tells the purchasing fragment at the given pager position that it is now visible; it
 * does nothing when the adapter returns no fragment there.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class TierPurchaseRunnable implements Runnable {
    final TierCarouselActivity activity;
    final int position;

    TierPurchaseRunnable(final TierCarouselActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // The cast requires the page at this position to be a TierPurchasingFragment.
        final TierPurchasingFragment fragment = (TierPurchasingFragment)activity.pagerAdapter.getFragment(position);
        if (fragment != null) {
            fragment.onFragmentVisible();
        }
    }
}
