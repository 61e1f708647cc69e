package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData

/**
 * The super note paywall config of the account: the free trial state (a FreeTrialStatus code), the
 * trial length, and per service level which blocks may be used.
 */
@Keep
data class PaywallInfo(
    var freeTrialStatus: Int = 0,
    var freeTrialPeriod: Int = 0,
    var paywallData: List<SupernotePaywallData> = emptyList()
)
