/*
 * Describes the current membership: period, pay type and platform, level, expiry, renewal and
 * cancel flags, days left and an optional upgrade banner.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KTierData : Serializable {
    var currentServicePeriod: String? = null
    var currentPayType: String? = null
    var currentPayPlatform: String? = null
    /**
     * creditPlan and daysLeft start at 0, so an unset value looks the same as a real zero.
     */
    var creditPlan: Int = 0
    var defaultPaymentMethod: String? = null
    var currentServiceLevel: String? = null
    var redemptionCode: String? = null
    var isRenewing: Boolean = false
    var expireDate: String? = null
    var upgradeProBanner: KUpgradeProBanner? = null
    var canCancel: Boolean = false
    var daysLeft: Int = 0
    var paywallEligible: Boolean = false
}
