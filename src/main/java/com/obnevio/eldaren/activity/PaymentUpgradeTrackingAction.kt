/*
 * Records the upgrade-success show event, labelled with the offer code or a single space when none
 * is set.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

class PaymentUpgradeTrackingAction(
    private val activity: KPaymentActivity
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "payment"
        builder.action = "upgrade_success"
        builder.label = activity.offerCode ?: " "
        builder.type = "show"
    }
}
