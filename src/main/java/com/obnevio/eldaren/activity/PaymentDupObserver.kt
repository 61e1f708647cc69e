/*
 * When the observed flag is true, shows the duplicate-payment message dialog. The dialog's button
 * action and its dismissal both finish the payment activity.
 */
package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.MessageDialogs

internal class PaymentDupObserver(val paymentState: PaymentStateObserver) : Observer<Any?> {
    override fun onChanged(dup: Any?) {
        // A false value does nothing. A non-Boolean value throws here.
        if (dup as Boolean) {
            MessageDialogs.show(
                paymentState.activity,
                R.string.light_vip_payment_dup_title,
                R.string.light_vip_payment_dup_content,
                R.string.light_vip_payment_enjoy,
                FinishActivityAction(this), DismissFinishListener(this)
            )
        }
    }
}
