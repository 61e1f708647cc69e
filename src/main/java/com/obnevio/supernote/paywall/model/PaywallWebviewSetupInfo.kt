package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData

/**
 * Setup sent as JSON to the paywall page: trial state, the block that opened it, the account's
 * service level, locale, theme, discount texts and promo codes, trial length and paywall data.
 */
@Keep
data class PaywallWebviewSetupInfo(
    val freeTrialStatus: Int,
    val paywallBlock: String,
    val serviceLevel: Int,
    val locale: String,
    val darkMode: Boolean,
    val freeTrialDiscountText: String,
    val freeTrialPromoCode: String,
    val paywallDiscountText: String,
    val paywallPromoCode: String,
    val freeTrialPeriod: Int,
    val paywallData: List<SupernotePaywallData>
)
