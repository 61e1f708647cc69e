/*
 * Refreshes two marketing promotions for the fragment's account, read at run time: the card
 * promotion first, then the top promotion.
 */
package com.evernote.ui;

import promotion.MarketingPromotions;

class RefreshPromotionsRunnable implements Runnable {

    final NoteListFragment fragment;

    RefreshPromotionsRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        MarketingPromotions.refreshCardPromotion(this.fragment.getAccount());
        MarketingPromotions.refreshAndroidTopPromotion(this.fragment.getAccount());
    }
}
