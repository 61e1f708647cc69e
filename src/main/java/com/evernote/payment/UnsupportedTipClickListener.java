/*
 * Shows the unsupported-payment toast when this listener's view is clicked, but only while the
 * WeChat radio on NewPaymentFragment is checked.
 */
package com.evernote.payment;

import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

class UnsupportedTipClickListener implements View.OnClickListener {

  final NewPaymentFragment fragment;

  UnsupportedTipClickListener(NewPaymentFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    if (this.fragment.wechatRadio.isChecked()) {
      ToastUtils.showLong(R.string.wx_payment_unsupported_tips);
    }
  }
}
