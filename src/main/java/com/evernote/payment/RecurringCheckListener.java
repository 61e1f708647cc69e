/*
 * Reacts to each toggle of a checkbox on NewPaymentFragment. It refreshes the bundle products,
 * then the price display, then the period counts, in that order. It then logs an agree or disagree
 * tracking event according to the new checked state.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;

class RecurringCheckListener implements CompoundButton.OnCheckedChangeListener {

  final NewPaymentFragment fragment;

  RecurringCheckListener(NewPaymentFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    this.fragment.refreshBundleProducts();
    this.fragment.refreshPriceDisplay();
    NewPaymentFragment.updatePeriodCounts(this.fragment);
    if (isChecked) {
      Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
    } else {
      Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
    }
  }
}
