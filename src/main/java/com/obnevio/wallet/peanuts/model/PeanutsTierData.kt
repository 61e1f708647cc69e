package com.obnevio.wallet.peanuts.model

import androidx.annotation.Keep

/**
 * The user's current tier as the payment page needs it: the credit plan of an upgrade (1, 2 or 3),
 * the days left of the current service, and the redemption code to send with the purchase.
 */
@Keep
class PeanutsTierData {
    var creditPlan: Int? = null
    var daysLeft = 0
    var redemptionCode: String? = null
}
