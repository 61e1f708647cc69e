package com.evernote.payment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obnevio.eldaren.R;

/**
 * Checking Alipay unchecks WeChat (WechatCheckListener: the other way round) and recomputes the
 * order's prices for the way, keeping the recurring choice (as the new payment screen's listener does).
 */
class AlipayCheckListener implements CompoundButton.OnCheckedChangeListener {
  final PaymentFragment fragment;
  private final int otherRadioId;

  AlipayCheckListener(PaymentFragment fragment) {
    this(fragment, R.id.payment_cb_wechat);
  }

  AlipayCheckListener(PaymentFragment fragment, int otherRadioId) {
    this.fragment = fragment;
    this.otherRadioId = otherRadioId;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (!isChecked) {
      return;
    }
    View root = fragment.getView();
    if (root != null) {
      ((RadioButton) root.findViewById(otherRadioId)).setChecked(false);
    }
    fragment.refreshOrder(fragment.isRecurringChecked());
  }
}
