/*
 * Tells the tier page at a pager position that it has become visible.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class ShowTierFragmentRunnable implements Runnable {

    final NewTierCarouselActivity activity;
    final int position;

    ShowTierFragmentRunnable(NewTierCarouselActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        final TierPurchasingFragment tierPurchasingFragment = (TierPurchasingFragment) this.activity.pagerAdapter.getFragment(this.position);
        // getFragment may return null; the call is then skipped.
        if (tierPurchasingFragment != null) {
            tierPurchasingFragment.onFragmentVisible();
        }
    }
}
