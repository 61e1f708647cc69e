package com.evernote.paymentNew.PayTab.userBusiness.aiPack.model

import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.TierData
import com.obnevio.eldaren.R

/**
 * The AI pack tab's display data: the pack's SKUs and the account's current subscription. Both
 * fields come from the display-data answer and must be set before any call.
 */
@Keep
class WalnutAiPaymentInfo : BasePaymentInfo() {
    lateinit var skuData: ServiceLevelSkuData
    lateinit var tierData: TierData

    override fun targetSkuData(): ServiceLevelSkuData = skuData

    override fun daysLeft(): Int = tierData.daysLeft

    /** Payable when the pack is selectable and the current subscription is not billed by iTunes. */
    override fun isSupport(): Boolean = skuData.selectable && !isITunesPay()

    override fun unSupportText(): String = Evernote.getAppContext().getString(R.string.ai_pack_payment_unsupport_text)

    override fun isITunesPay(): Boolean = tierData.currentPaymentType.startsWith("ITUNES")

    override fun isCurrentRecurring(): Boolean = false

    override fun currentPayType(): String? = null

    override fun redemptionCode(): String? = null

    override fun isProBannerVisible(): Boolean = false

    override fun proBannerContent(): String? = null

    override fun proBannerPromoContent(): String? = null

    override fun proBannerDeepLink(): String? = null
}
