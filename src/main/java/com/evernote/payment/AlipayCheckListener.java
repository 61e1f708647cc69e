package com.evernote.payment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obnevio.eldaren.R;

/**
 * Checking Alipay unchecks WeChat and recomputes the order's prices for the way, keeping the
 * recurring choice (as the new payment screen's listener does).
 */
class AlipayCheckListener implements CompoundButton.OnCheckedChangeListener {
  final PaymentFragment fragment;

  AlipayCheckListener(PaymentFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (!isChecked) {
      return;
    }
    View root = fragment.getView();
    if (root != null) {
      ((RadioButton) root.findViewById(R.id.payment_cb_wechat)).setChecked(false);
    }
    fragment.refreshOrder(fragment.isRecurringChecked());
  }
}
