/*
 * Function object that finishes the payment activity through the observer's payment state.
 */
package com.obnevio.eldaren.activity

internal class FinishActivityAction(private val observer: PaymentDupObserver) : () -> Unit {
    override fun invoke() {
        observer.paymentState.activity.finish()
    }
}
