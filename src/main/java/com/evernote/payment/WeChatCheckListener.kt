package com.evernote.payment

import com.obnevio.eldaren.R

/** Checking WeChat unchecks Alipay and redraws the prices and bundles, as AliPayCheckListener does the other way. */
class WeChatCheckListener(fragment: NewPaymentFragment) : AliPayCheckListener(fragment, R.id.payment_cb_alipay)
