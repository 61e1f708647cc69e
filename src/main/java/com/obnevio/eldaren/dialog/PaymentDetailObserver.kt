/*
 * Updates the payment dialog whenever the selected SKU detail changes. A non-null detail shows the
 * Alipay option, and shows WeChat only for non-recurring SKUs. The price info is rebound either
 * way, null included.
 */
package com.obnevio.eldaren.dialog

import android.widget.RadioButton
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.bean.KSkuDetail

internal class PaymentDetailObserver(private val dialog: KPaymentDialog) : Observer<KSkuDetail> {
    override fun onChanged(x: KSkuDetail?) {
        if (x != null) {
            (dialog.findCachedView(R.id.time_payment_cb_alipay) as? RadioButton)?.apply {
                isVisible = true
            }
            (dialog.findCachedView(R.id.time_payment_cb_wechat) as? RadioButton)?.apply {
                isVisible = !x.isRecurring
            }
        }
        dialog.bindPriceInfo(x)
    }
}
