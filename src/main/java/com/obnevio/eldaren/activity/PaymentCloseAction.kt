/*
 * Closes the payment screen. When a payment is in progress it first sets RESULT_OK with an empty
 * intent.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.content.Intent

class PaymentCloseAction(
    private val activity: KPaymentActivity
) : () -> Unit {
    override fun invoke() {
        if (activity.paymentInProgress) {
            activity.setResult(Activity.RESULT_OK, Intent())
            activity.finish()
        } else {
            activity.finish()
        }
    }
}
