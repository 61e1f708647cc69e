package com.obnevio.wallet.peanuts.model

import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.obnevio.eldaren.R

/**
 * The resource pack tab's display data: the pack's SKUs and the user's tier. Both fields come from
 * the display-data answer and must be set before any call.
 */
@Keep
class PeanutsPaymentInfo : BasePaymentInfo() {
    lateinit var skuData: ServiceLevelSkuData
    lateinit var tierData: PeanutsTierData

    override fun targetSkuData(): ServiceLevelSkuData = skuData

    override fun daysLeft(): Int = tierData.daysLeft

    override fun isSupport(): Boolean = skuData.selectable && !isITunesPay()

    override fun unSupportText(): String = Evernote.getAppContext().getString(R.string.res_pack_payment_unsupport_text)

    // The tier data of a pack carries no payment type, so no pack is billed by iTunes.
    override fun isITunesPay(): Boolean = false

    override fun isCurrentRecurring(): Boolean = false

    override fun currentPayType(): String? = null

    override fun redemptionCode(): String? = tierData.redemptionCode

    override fun isProBannerVisible(): Boolean = false

    override fun proBannerContent(): String? = null

    override fun proBannerPromoContent(): String? = null

    override fun proBannerDeepLink(): String? = null
}
