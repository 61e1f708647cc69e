package com.evernote.payment

import android.widget.CompoundButton
import android.widget.RadioButton
import com.obnevio.eldaren.R

/** Checking WeChat unchecks Alipay and redraws the prices and bundles for the way. */
class WeChatCheckListener(private val fragment: NewPaymentFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        fragment.view?.findViewById<RadioButton>(R.id.payment_cb_alipay)?.isChecked = false
        fragment.refreshBundleProducts()
        fragment.refreshPriceDisplay()
    }
}
