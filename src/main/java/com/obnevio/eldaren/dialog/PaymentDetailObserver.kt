package com.obnevio.eldaren.dialog

import android.widget.RadioButton
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.bean.KSkuDetail

internal class PaymentDetailObserver(private val dialog: KPaymentDialog) : Observer<KSkuDetail> {
    /**
     * A null detail leaves the payment buttons as they are but is still passed to bindPriceInfo.
     */
    override fun onChanged(x: KSkuDetail?) {
        if (x != null) {
            dialog.findCachedView<RadioButton?>(R.id.time_payment_cb_alipay)?.apply {
                isVisible = true
            }
            dialog.findCachedView<RadioButton?>(R.id.time_payment_cb_wechat)?.apply {
                // WeChat is hidden for recurring SKUs; Alipay stays visible.
                isVisible = !x.isRecurring
            }
        }
        KPaymentDialog.bindPriceInfo(dialog, x)
    }
}
