package com.evernote.payment;

import com.obnevio.eldaren.R;

/** Checking WeChat unchecks Alipay and recomputes the order's prices, as AlipayCheckListener does the other way. */
class WechatCheckListener extends AlipayCheckListener {

  WechatCheckListener(PaymentFragment fragment) {
    super(fragment, R.id.payment_cb_alipay);
  }
}
