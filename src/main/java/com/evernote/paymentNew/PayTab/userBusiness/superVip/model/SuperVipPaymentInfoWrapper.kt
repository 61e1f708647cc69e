/*
 * Builds the payment screen's data for an upgrade from two lateinit sources, skuData and tierData,
 * which must both be assigned before any override that reads them is called. targetSkuData always
 * returns skuData.master, so every price, incentive and period SKU comes from that one SKU. The
 * credit plan in tierData decides how the final-order visibility, explanation and tips are built.
 * Plans 1 and 2 assemble their own text from the discountedValue and creditAmountDiscountedValue
 * strings. Plan 3, which is also used whenever isUseCreditPlan is false, defers to the base class.
 * The banner, redemption and current-pay-type overrides return fixed null or false answers.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.payment.NewPaymentFragment
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServiceLevelSkuListModel
import com.evernote.ui.new_tier.TierData
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import component.ComponentRegistry
import tiers.ServiceLevel
import java.math.BigDecimal

@Keep
class SuperVipPaymentInfoWrapper : BasePaymentInfo() {
    /**
     * Read by targetSkuData and through it by every price, incentive and renewal lookup; reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var skuData: ServiceLevelSkuListModel
    /**
     * Supplies days left, the current payment type string and the credit plan number; the same
     * lateinit rule applies.
     */
    lateinit var tierData: TierData

    /**
     * Together with isCurrentRecurring and redemptionCode, this reports no current pay type, no
     * recurring state and no code, whatever the account holds.
     */
    override fun currentPayType(): String? {
        return null
    }

    override fun isCurrentRecurring(): Boolean {
        return false
    }

    override fun targetSkuData(): ServiceLevelSkuData {
        return skuData.master
    }

    override fun redemptionCode(): String? {
        return null
    }

    override fun daysLeft(): Int {
        return tierData.daysLeft
    }

    /**
     * False when the master SKU is not selectable, or when the payment type has the prefix that
     * isITunesPay tests. So isSupport is false whenever isITunesPay is true, and unSupportText
     * then supplies the message.
     */
    override fun isSupport(): Boolean {
        return skuData.master.selectable && !tierData.currentPaymentType.startsWith("ITUNES")
    }

    override fun unSupportText(): String {
        return Evernote.getAppContext().getString(R.string.super_vip_payment_unsupport_text)
    }

    override fun isFinalOrderExplainVisible(isYearly: Boolean, isRecurring: Boolean, paymentWay: PaymentWay): Boolean {
        // For accounts above PLUS, a negative percentSaved on the incentive for the chosen period,
        // renewal mode and payment way hides the explanation outright. A missing incentive list
        // skips this check, and a value that fails integer conversion is printed and ignored.
        val currentLevel: Int = ServiceLocator.accountManager().getAccount().getInfo().getServiceLevel().value
        val plusLevel: Int = ServiceLevel.PLUS.value
        if (currentLevel > plusLevel) {
            // Four-way pick: yearly recurring, yearly one-time, monthly recurring or monthly
            // one-time incentive data.
            val incentiveList: IncentiveListModel? =
                if (isYearly)
                    if (isRecurring)
                        targetSkuData().recurringYearSkuIncentiveData
                    else
                        targetSkuData().oneTimeYearSkuIncentiveData
                else
                    if (isRecurring)
                        targetSkuData().recurringMonthSkuIncentiveData
                    else
                        targetSkuData().oneTimeMonthSkuIncentiveData

            if (incentiveList != null) {
                val incentiveModel = incentiveList.findIncentiveModelByPaymentWay(paymentWay)
                val percentSaved = incentiveModel.percentSaved
                try {
                    if (percentSaved.toInt() < 0) {
                        return false;
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // credit plan 3 means no credit is used
        return if (!isUseCreditPlan(isYearly) || tierData.creditPlan == 3) {
            // Without a credit plan, or with plan 3, the explanation is shown with no discount
            // check.
            true
        } else {
            // A discount counts only when strictly between 0 and 10, the range that
            // finalOrderExplain turns into a percentage. For example "8.5" passes, while "0",
            // "10", or text that fails to parse (read as 0) does not.
            var isPercentShow = false
            val percentSaved = discountedValue(isYearly, isRecurring, paymentWay)
            if (!TextUtils.isEmpty(percentSaved)) {
                val discount = try {
                    percentSaved.toFloat()
                } catch (e: NumberFormatException) {
                    0f
                }
                isPercentShow = !(discount <= 0f) && !(10f <= discount)
            }
            // The credit discount is tried only when the cash discount failed the range test.
            // Either one passing is enough, but the base class visibility check must also agree.
            if (!isPercentShow) {
                val creditDiscount = try {
                    creditAmountDiscountedValue(isYearly, isRecurring, paymentWay).toFloat()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0f
                }
                isPercentShow = creditDiscount > 0 && creditDiscount < 10
            }
            isPercentShow && super.isFinalOrderPaymentVisible(isYearly, isRecurring, paymentWay)
        }
    }

    override fun finalOrderExplain(isYearly: Boolean, isRecurring: Boolean, paymentWay: PaymentWay, submitPrice: String, calculation: String, finalPaymentAmount: String): String {
        // Cash discount string shared by plans 1 and 2; plan numbers other than 1, 2 and 3 yield
        // an empty string.
        val paymentDiscountResult = discountedValue(isYearly, isRecurring, paymentWay)
        // credit plan 3 is used when no credit plan applies
        return when (if (isUseCreditPlan(isYearly)) tierData.creditPlan else 3) {
            1 -> {
                val finalOrder =
                    Evernote.getAppContext().getString(R.string.yx_payment_final_price_explanation, daysLeft())
                // Plan 1 shows the days-left explanation, plus the cash discount when it parses
                // below 10. For example "8.5" becomes 85.0, stripTrailingZeros gives "85", and the
                // text ends " * 85%". A parse failure is read as 10 here, so no percentage is
                // added.
                if (!TextUtils.isEmpty(paymentDiscountResult) && (try { paymentDiscountResult.toFloat() } catch (e: NumberFormatException) { 10f }) < 10) {
                    "$finalOrder * ${BigDecimal((paymentDiscountResult.toFloat() * 10).toString()).stripTrailingZeros().toPlainString() + "%"}"
                } else {
                    finalOrder
                }
            }
            // Plan 2 parses both discounts, reading empty or unparsable text as 0, and keeps each
            // only when it lies strictly between 0 and 10. With cash "9" and credit "8.5" the
            // result is "(submitPrice * 90% * 85%)". With one valid value only that factor
            // appears, and with neither the text is empty.
            2 -> {
                val paymentDiscountResultTmp = if (!TextUtils.isEmpty(paymentDiscountResult)) {
                    try {
                        paymentDiscountResult.toFloat()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0f
                    }
                } else {
                    0f
                }

                val paymentCreditResult = creditAmountDiscountedValue(isYearly, isRecurring, paymentWay)
                val paymentCreditResultTmp = if (!TextUtils.isEmpty(paymentCreditResult)) {
                    try {
                        paymentCreditResult.toFloat()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0f
                    }
                } else {
                    0f
                }

                val isPercentCash = (paymentDiscountResultTmp > 0 && paymentDiscountResultTmp < 10)
                val isPercentCredit = (paymentCreditResultTmp > 0 && paymentCreditResultTmp < 10)
                if (isPercentCredit && isPercentCash) {
                    val percentCash = BigDecimal((paymentDiscountResultTmp * 10).toString()).stripTrailingZeros()
                    val percentCredit = BigDecimal((paymentCreditResultTmp * 10).toString()).stripTrailingZeros()
                    "($submitPrice * ${percentCash.toPlainString()}% * ${percentCredit.toPlainString()}%)"
                } else if (isPercentCash) {
                    "($submitPrice * ${BigDecimal((paymentDiscountResultTmp * 10).toString()).stripTrailingZeros().toPlainString() + "%"})"
                } else if (isPercentCredit) {
                    "($submitPrice * ${BigDecimal((paymentCreditResultTmp * 10).toString()).stripTrailingZeros().toPlainString() + "%"})"
                } else {
                    ""
                }
            }
            3 -> {
                // Plan 3 hands the whole explanation to the base class; only this branch passes on
                // calculation and finalPaymentAmount.
                super.finalOrderExplain(isYearly, isRecurring, paymentWay, submitPrice, calculation, finalPaymentAmount)
            }
            else -> {
                ""
            }
        }
    }

    override fun finalOrderTips(isYearly: Boolean, isRecurring: Boolean, paymentWay: PaymentWay): String {
        val formatter: PluralFormatter =
            ComponentRegistry.getComponent(Evernote.getAppContext(), PluralsFormatterType::class.java).pluralFormatter()
        // Auto-renew status and service level come from the signed-in account. When auto-renew is
        // off, plans 1 and 2 open the tips with an upgrade sentence built from the level and the
        // days left.
        val isAutoRenewPurchase = ServiceLocator.accountManager().getAccount().getInfo().isAutoRenew()
        val level = ServiceLocator.accountManager().getAccount().getInfo().getServiceLevel()
        val appContext = Evernote.getAppContext()
        val skuData = targetSkuData()
        // Returns empty when no target SKU is available; the local skuData above already holds the
        // same value.
        if (targetSkuData() == null) {
            return ""
        }
        // Renewal date and price both come from the period SKU picked by isRecurring and isYearly.
        val renewTime = skuData.getProperRenewalDate(skuData.getServicePeriodSku(isRecurring, isYearly), paymentWay)
        val price = skuData.getServicePeriodSku(isRecurring, isYearly).price
        // WX_PAY gets its own wording; every other payment way gets the second string.
        val paymentWayText = if (paymentWay == PaymentWay.WX_PAY)
            appContext.getString(R.string.yx_wechat_payment_way)
        else
            appContext.getString(R.string.yx_alipay_payment_way)
        // Plans 1 and 2 append to this text, plan 3 replaces it with the base class tips, and any
        // other plan number leaves it empty.
        var renewTimeTips = ""
        // credit plan 3 is used when no credit plan applies
        when (if (isUseCreditPlan(isYearly)) tierData.creditPlan else 3) {
            1 -> {
                if (!isAutoRenewPurchase) {
                    // Placeholders L, M and T receive the current level, the days left, and the
                    // current level again.
                    renewTimeTips = formatter.format(
                        R.string.yx_payment_upgrade_svip_with_credit_pay_description_new,
                        "L",
                        getCurrentUserLevel(level),
                        "M",
                        "${daysLeft()}",
                        "T",
                        getCurrentUserLevel(level)
                    )
                }
                // Recurring purchases get the yearly or monthly renewal text, in its discount or
                // no-discount wording per SKU, filled with price N, renewal time T and payment way
                // P. One-time purchases get a fixed no-renewal sentence.
                renewTimeTips += if (isRecurring) {
                    val descriptionId = if (isYearly) {
                        if (skuData.isRecurringServicePeriodSkuDiscount(isRecurring, true, paymentWay))
                            R.string.yx_payment_recurring_yearly_description
                        else
                            R.string.yx_payment_recurring_yearly_nodiscount_description
                    } else {
                        if (skuData.isRecurringServicePeriodSkuDiscount(isRecurring, false, paymentWay))
                            R.string.yx_payment_recurring_monthly_description
                        else
                            R.string.yx_payment_recurring_monthly_nodiscount_description
                    }
                    formatter.format(descriptionId, "N", price, "T", renewTime, "P", paymentWayText)
                } else {
                    appContext.getString(R.string.yx_payment_no_recurring_description)
                }
            }
            2 -> {
                if (!isAutoRenewPurchase) {
                    // Same as plan 1, except that T is filled with the master string instead of
                    // the current level.
                    renewTimeTips = formatter.format(
                        R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                        "L",
                        getCurrentUserLevel(level),
                        "M",
                        "${daysLeft()}",
                        "T",
                        Evernote.getAppContext().getString(R.string.master)
                    )
                }
                renewTimeTips += if (isRecurring) {
                    val descriptionId = if (isYearly) {
                        if (skuData.isRecurringServicePeriodSkuDiscount(isRecurring, true, paymentWay))
                            R.string.yx_payment_recurring_yearly_description
                        else
                            R.string.yx_payment_recurring_yearly_nodiscount_description
                    } else {
                        if (skuData.isRecurringServicePeriodSkuDiscount(isRecurring, false, paymentWay))
                            R.string.yx_payment_recurring_monthly_description
                        else
                            R.string.yx_payment_recurring_monthly_nodiscount_description
                    }
                    formatter.format(descriptionId, "N", price, "T", renewTime, "P", paymentWayText)
                } else {
                    appContext.getString(R.string.yx_payment_no_recurring_description)
                }
            }
            3 -> {
                renewTimeTips = super.finalOrderTips(isYearly, isRecurring, paymentWay)
            }
        }
        return renewTimeTips
    }

    override fun isITunesPay(): Boolean {
        // Matched by prefix, so any payment type string beginning with that text counts.
        return tierData.currentPaymentType.startsWith("ITUNES")
    }

    /**
     * The four banner overrides keep the pro banner hidden, with no content, deep link or promo
     * text.
     */
    override fun proBannerContent(): String? {
        return null
    }

    override fun proBannerDeepLink(): String? {
        return null
    }

    override fun isProBannerVisible(): Boolean {
        return false
    }

    override fun proBannerPromoContent(): String? {
        return null
    }

    /**
     * Both parameters are ignored. When NewPaymentFragment.isRecurringEnabled is false and a
     * recurring SKU exists, the answer depends on one-time SKUs; otherwise it depends on recurring
     * SKUs.
     */
    override fun isRecurringEnable(isPayForMonth: Boolean, isCurrentRecurring: Boolean): Boolean {
        return (if (!NewPaymentFragment.isRecurringEnabled && (targetSkuData().isRecurringMonthSkuEnable() || targetSkuData().isRecurringYearSkuEnable()))
            (targetSkuData().isOneTimeMonthSkuEnable() || targetSkuData().isOneTimeYearSkuEnable())
        else
            (targetSkuData().isRecurringMonthSkuEnable() || targetSkuData().isRecurringYearSkuEnable()))
    }

    /**
     * True exactly when isRecurringEnable takes its one-time-SKU branch: the flag is off and a
     * recurring month or year SKU exists.
     */
    override fun isRecurringCheckOn(isPayForMonth: Boolean, isCurrentRecurring: Boolean): Boolean {
        return !NewPaymentFragment.isRecurringEnabled && (targetSkuData().isRecurringMonthSkuEnable() || targetSkuData().isRecurringYearSkuEnable())
    }
}
