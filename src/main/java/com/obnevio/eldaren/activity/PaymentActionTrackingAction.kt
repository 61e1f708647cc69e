/*
 * Builds a payment click event whose action is supplied by the caller.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

class PaymentActionTrackingAction(
    private val activity: KPaymentActivity,
    private val actionVal: String
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "payment"
        builder.action = actionVal
        // A single space is used when no offer code is set, so the label is never null.
        builder.label = activity.offerCode ?: " "
        builder.type = "click"
    }
}
