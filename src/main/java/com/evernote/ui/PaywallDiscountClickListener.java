/*
 * Handles a tap on an upsell offer in preferences: it may swap in an offline-notebook discount and
 * then asks the preference activity to show the upsell for the offer.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import com.evernote.ui.UserTier;
import paywall.PayWallDiscounts;

class PaywallDiscountClickListener implements View.OnClickListener {
    final TierOfferBase.TierOffer offer;

    PaywallDiscountClickListener(TierOfferBase.TierOffer tierOffer) {
        this.offer = tierOffer;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The offer keeps its activity privately; the badge view's context is that same preference
        // activity. Without an activity the click does nothing.
        EvernotePreferenceActivity evernotePreferenceActivity = view.getContext() instanceof EvernotePreferenceActivity
                ? (EvernotePreferenceActivity) view.getContext() : null;
        if (evernotePreferenceActivity != null) {
            // Only offers of type OFFLINE can take the discount.
            if ("OFFLINE".equals(this.offer.type)) {
                String discount = PayWallDiscounts.getDiscountText("paywall_discount_offline_notebook");
                // With no discount text, the offer keeps its own tier and text.
                if (!TextUtils.isEmpty(discount)) {
                    TierOfferBase.TierOffer tierOffer = this.offer;
                    tierOffer.tier = UserTier.PREMIUM;
                    // The new tier and text are written into the offer itself, so later taps keep
                    // the discounted premium values.
                    tierOffer.text = discount;
                }
            }
            TierOfferBase.TierOffer tierOffer2 = this.offer;
            // The type is passed through unchanged, whichever branch ran.
            evernotePreferenceActivity.showUpsell(tierOffer2.tier, tierOffer2.text, tierOffer2.type);
        }
    }
}
