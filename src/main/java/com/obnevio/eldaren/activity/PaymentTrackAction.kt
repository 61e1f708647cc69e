package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal class PaymentTrackAction(private val activity: KPaymentActivity, private val actionVal: String) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.setCategory("payment")
        builder.setAction(actionVal)
        // The label is a single space when offerCode is null, so it is never null.
        builder.setLabel(activity.offerCode ?: " ")
        builder.setType("click")
    }

}
