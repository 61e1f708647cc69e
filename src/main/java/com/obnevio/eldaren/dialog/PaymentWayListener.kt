/*
 * Maps the checked radio button to a payment way in the payment dialog's view model.
 */
package com.obnevio.eldaren.dialog

import android.widget.RadioGroup
import com.evernote.ui.new_tier.PaymentWay
import com.obnevio.eldaren.R

internal class PaymentWayListener(
    private val dialog: KPaymentDialog
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Any id other than the WeChat button selects ALI_PAY, including -1, which RadioGroup
        // sends when the check is cleared.
        if (checkedId == R.id.time_payment_cb_wechat) {
            dialog.getViewModel().paymentWay.value = PaymentWay.WX_PAY
        } else {
            dialog.getViewModel().paymentWay.value = PaymentWay.ALI_PAY
        }
    }
}
