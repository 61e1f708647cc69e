/*
 * Passes the selected payment way, or ALI_PAY if unset, to the dialog's listener, if any.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.evernote.ui.new_tier.PaymentWay

internal class PaymentConfirmClickListener(private val owner: KPaymentDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.listener?.onPaymentWaySelected(owner.getViewModel().paymentWay.value ?: PaymentWay.ALI_PAY)
    }
}
