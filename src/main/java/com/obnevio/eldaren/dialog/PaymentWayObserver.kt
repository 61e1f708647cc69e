/*
 * Applies each new payment way to the dialog, then has the view model update its pay type.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.evernote.ui.new_tier.PaymentWay

internal class PaymentWayObserver(private val dialog: KPaymentDialog) : Observer<PaymentWay> {
    override fun onChanged(x: PaymentWay?) {
        dialog.applyPaymentWay(x)
        dialog.getViewModel().updatePayType()
    }
}
