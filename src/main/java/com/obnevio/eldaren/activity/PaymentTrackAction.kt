/*
 * Fills a tracker click event for the payment screen, with the given action.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal class PaymentTrackAction(private val activity: KPaymentActivity, private val actionVal: String) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "payment"
        builder.action = actionVal
        // With no offer code the label is one space, so it is never null.
        builder.label = activity.offerCode ?: " "
        builder.type = "click"
    }

}
