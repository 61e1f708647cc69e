/*
 * As a no-argument callback, returns RESULT_OK with an empty Intent to the caller and then
 * finishes the payment activity.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.content.Intent

class PaymentResultAction(private val activity: KPaymentActivity) : () -> Unit {
    override fun invoke() {
        activity.setResult(Activity.RESULT_OK, Intent())
        activity.finish()
    }
}
