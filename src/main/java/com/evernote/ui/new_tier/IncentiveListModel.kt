package com.evernote.ui.new_tier

import androidx.annotation.Keep
import java.io.Serializable

/** A SKU's incentives, one per payment way; a way without one stays null. */
@Keep
class IncentiveListModel : Serializable {
    @JvmField var alipay: IncentiveModel? = null
    @JvmField var wxpay: IncentiveModel? = null
    @JvmField var balancepay: IncentiveModel? = null

    /** The way's incentive, or an empty one (no discount, no bonus) when the way has none. */
    fun findIncentiveModelByPaymentWay(way: PaymentWay): IncentiveModel = when (way) {
        PaymentWay.WX_PAY -> wxpay
        PaymentWay.BALANCE_PAY -> balancepay
        PaymentWay.ALI_PAY -> alipay
        else -> null
    } ?: IncentiveModel()

    fun getDiscountedPrice(model: IncentiveModel?): String? = model?.discountedPrice

    fun getDiscountedPriceAsMonthly(model: IncentiveModel?): String? = model?.discountedPriceAsMonthly

    fun isIncentiveTypeBonus(model: IncentiveModel?): Boolean = "BONUS".equals(model?.incentiveType, ignoreCase = true)

    fun getDiscountedValue(way: PaymentWay): String = findIncentiveModelByPaymentWay(way).discountedValue ?: ""

    fun getPromotionName(way: PaymentWay): String? = findIncentiveModelByPaymentWay(way).promotionName

    fun getBonus(way: PaymentWay): String? = findIncentiveModelByPaymentWay(way).bonus

    /** The bonus period text; empty unless the way's incentive is a bonus. */
    fun getBonusPeriodDesc(way: PaymentWay): String {
        val model = findIncentiveModelByPaymentWay(way)
        return if (isIncentiveTypeBonus(model)) model.bonusPeriodDesc ?: "" else ""
    }
}
