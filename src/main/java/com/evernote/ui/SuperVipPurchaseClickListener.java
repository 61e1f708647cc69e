/*
 * Tracks an upgrade click and starts NewPaymentActivity for the yearly option, with the activity's
 * commerceOfferCode and svipPromoCode.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.payment.NewPaymentActivity;

import java.lang.ref.WeakReference;

class SuperVipPurchaseClickListener implements View.OnClickListener {
   final NewTierCarouselActivity activity;

   SuperVipPurchaseClickListener(NewTierCarouselActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      Tracker.trackEvent("payment", "click_upgrade_master", "android", null);
      // The activity is handed to the payment start call only inside a WeakReference.
      WeakReference reference = new WeakReference(this.activity);
      NewTierCarouselActivity carouselActivity = this.activity;
      String offerCode = carouselActivity.commerceOfferCode;
      carouselActivity.getAccount().getAccountInfo();
      NewPaymentActivity.start(reference, null, offerCode, "paymentIntentExtraYearly", null, null, false, null, false, true, this.activity.svipPromoCode);
   }
}
