package com.evernote.payment;

import android.widget.CompoundButton;

/**
 * The recurring box: a toggle switches the order between recurring and one-off, picking a payment
 * way that supports it (PaymentFragment.updateRecurringState).
 */
class YearMonthCheckListener implements CompoundButton.OnCheckedChangeListener {
  final PaymentFragment fragment;

  YearMonthCheckListener(PaymentFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    fragment.updateRecurringState(isChecked);
  }
}
