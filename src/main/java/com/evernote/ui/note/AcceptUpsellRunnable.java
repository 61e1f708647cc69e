/*
 * Opens the tier carousel for the PRO service level with a promotion code when the fragment has an
 * activity, then records the templates upsell accept click.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.ServiceLocator;
import paywall.PayWallDiscounts;
import tiers.ServiceLevel;

class AcceptUpsellRunnable implements Runnable {

    final CeNoteFragment fragment;

    AcceptUpsellRunnable(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void run() {
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        ServiceLevel requiredServiceLevel = ServiceLevel.PRO;
        String promoCode = null;
        if (fragment.mActivity != null) {
            promoCode = PayWallDiscounts.getPromotionCode("paywall_discount_templates");
            // A null or empty discount code falls back to the fixed "save_as_custom_template"
            // code, so the carousel intent always gets a non-empty code.
            if (TextUtils.isEmpty(promoCode)) {
                promoCode = "save_as_custom_template";
            }
            Intent carouselIntent = TierCarouselActivity.createCarouselIntent(account, fragment.mActivity, true, requiredServiceLevel, promoCode);
            fragment.mActivity.startActivity(carouselIntent);
        }
        // Tracked even when mActivity is null and no carousel is opened.
        Tracker.trackEvent("templates", "click_accept_upsell", "create_custom_template", null);
    }
}
