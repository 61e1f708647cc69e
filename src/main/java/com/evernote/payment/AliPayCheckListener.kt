package com.evernote.payment

import android.widget.CompoundButton
import android.widget.RadioButton
import com.obnevio.eldaren.R

/** Checking Alipay unchecks WeChat and redraws the prices and bundles for the way. */
class AliPayCheckListener(private val fragment: NewPaymentFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        fragment.view?.findViewById<RadioButton>(R.id.payment_cb_wechat)?.isChecked = false
        fragment.refreshBundleProducts()
        fragment.refreshPriceDisplay()
    }
}
