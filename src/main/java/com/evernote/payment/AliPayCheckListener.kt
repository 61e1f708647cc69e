package com.evernote.payment

import android.widget.CompoundButton
import android.widget.RadioButton
import com.obnevio.eldaren.R

/**
 * Checking Alipay unchecks WeChat (WeChatCheckListener: the other way round) and redraws the prices and bundles for
 * the way.
 */
open class AliPayCheckListener(
    private val fragment: NewPaymentFragment,
    private val otherRadioId: Int = R.id.payment_cb_wechat
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        fragment.view?.findViewById<RadioButton>(otherRadioId)?.isChecked = false
        fragment.refreshBundleProducts()
        fragment.refreshPriceDisplay()
    }
}
