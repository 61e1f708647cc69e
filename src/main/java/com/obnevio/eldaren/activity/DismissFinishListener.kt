/*
 * Dismiss listener that finishes the payment activity it reaches through the observer's payment
 * state.
 */
package com.obnevio.eldaren.activity

import android.content.DialogInterface

internal class DismissFinishListener(private val observer: PaymentDupObserver) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        observer.paymentState.activity.finish()
    }
}
