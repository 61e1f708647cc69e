/*
 * Abstract base that answers a payment screen's questions about one tier purchase: prices,
 * discounts, visible payment options and explanatory text. Each question is keyed by period (year
 * or month), by recurring or one-time, and often by payment way. Subclasses supply the SKU data
 * through targetSkuData() plus account-specific answers such as support, days left and banner
 * content. Most open methods use the two flags to pick one of four variants from that SKU data.
 * Some also read global state: the current account's service level through ServiceLocator, and the
 * wallet balance from the WalletManager singleton. Text is built from app string resources and a
 * plural formatter with named placeholders.
 */
package com.evernote.paymentNew.PayTab.base.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.wallet.WalletManager
import component.ComponentRegistry
import tiers.ServiceLevel

@Keep
abstract class BasePaymentInfo {

    /**
     * Returns true only when the caller's flag is set and the account is PREMIUM or PRO. PLUS or
     * any other level gives false whatever the flag says.
     */
    open fun isUseCreditPlan(isCreditPlan: Boolean): Boolean =
        (ServiceLocator.accountManager().getAccount().info().serviceLevel == ServiceLevel.PREMIUM
                || ServiceLocator.accountManager().getAccount().info().serviceLevel == ServiceLevel.PRO) && isCreditPlan

    abstract fun unSupportText(): String
    abstract fun isSupport(): Boolean


    abstract fun isITunesPay(): Boolean
    abstract fun isCurrentRecurring(): Boolean

    /**
     * Nearly every default method calls this again on each query instead of caching it, so answers
     * follow whatever the subclass returns at that moment.
     */
    abstract fun targetSkuData(): ServiceLevelSkuData

    abstract fun currentPayType(): String?

    abstract fun daysLeft(): Int

    /**
     * 首页布局是否展示
     */
    open fun isPayLayoutDisplay(paymentPeriodType: Boolean, paymentWay: Boolean): Boolean = true


    /**
     * The balancepay figure of the selected real-price variant; isBalancePayEnable compares it
     * against the wallet's balance in cents.
     */
    open fun balancePayPrice(isYear: Boolean, isRecurring: Boolean): Int {
        return skuRealPrice(isYear, isRecurring).balancepay
    }

    /**
     * Subclasses that do not override this start on Alipay.
     */
    open fun defaultPaymentWay(): PaymentWay {
        return PaymentWay.ALI_PAY
    }

    /**
     * Four-way choice between incentive tables: for example, isYear=true with isRecurring=false
     * reads oneTimeYearSkuIncentiveData.
     */
    open fun discountedValue(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String {
        return if (isRecurring) {
            if (isYear) targetSkuData().recurringYearSkuIncentiveData.getDiscountedValue(way)
            else targetSkuData().recurringMonthSkuIncentiveData.getDiscountedValue(way)
        } else {
            if (isYear) targetSkuData().oneTimeYearSkuIncentiveData.getDiscountedValue(way)
            else targetSkuData().oneTimeMonthSkuIncentiveData.getDiscountedValue(way)
        }
    }

    open fun creditAmountDiscountedValue(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String {
        return targetSkuData().creditDiscountValue(isYear = isYear, isRecurring = isRecurring, way = way)
    }

    /**
     * An empty result here is what switches finalOrderTips from the standard tips to the
     * credit-plan tips.
     */
    open fun creditAmount(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String {
        return targetSkuData().getCreditAmount(isYear = isYear, isRecurring = isRecurring, way = way)
    }

    /**
     * Uses the same four-way choice as discountedValue, made inside run on the SKU data, then asks
     * that table for the bonus-period text.
     */
    open fun bonusDesc(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String {
        return targetSkuData().run {
            if (isRecurring) {
                if (isYear) recurringYearSkuIncentiveData
                else recurringMonthSkuIncentiveData
            } else {
                if (isYear) oneTimeYearSkuIncentiveData
                else oneTimeMonthSkuIncentiveData
            }
        }.getBonusPeriodDesc(way)
    }

    /**
     * getSkuCode takes isRecurring first and isYear second, the reverse of this method's
     * parameters.
     */
    open fun skuCode(isYear: Boolean, isRecurring: Boolean): String =
        targetSkuData().getSkuCode(isRecurring, isYear)

    open fun monthCount(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String {
        // The argument order here is isRecurring, way, isYear.
        val geSkuPeriodCount = targetSkuData().geSkuPeriodCount(isRecurring, way, isYear)
        // A null or empty period count falls back to a fixed resource: the twelve-month string for
        // yearly, the one-month string otherwise.
        return if (TextUtils.isEmpty(geSkuPeriodCount)) {
            (if (isYear) Evernote.getAppContext()
                .getString(R.string.yx_payment_twelve_month) else Evernote.getAppContext()
                .getString(R.string.yx_payment_one_month))
        } else {
            geSkuPeriodCount
        }
    }

    /**
     * isRecurring is ignored; only the period flag decides which recurring check is read.
     */
    open fun isRecurringCheckOn(isYear: Boolean, isRecurring: Boolean): Boolean =
        if (isYear) targetSkuData().isRecurringYear() else targetSkuData().isRecurringMonth()

    /**
     * Alipay is offered only when the selected variant's real Alipay price is above zero, so a
     * price of 0 hides it.
     */
    open fun isAliPayVisible(isYear: Boolean, isRecurring: Boolean): Boolean {
        if (isYear) {
            return if (isRecurring) targetSkuData().recurringYearSkuRealPrice.alipay > 0 else targetSkuData().oneTimeYearSkuRealPrice.alipay > 0
        }
        return if (isRecurring) targetSkuData().recurringMonthSkuRealPrice.alipay > 0 else targetSkuData().oneTimeMonthSkuRealPrice.alipay > 0
    }

    /**
     * Same rule as isAliPayVisible, applied to the WeChat Pay price.
     */
    open fun isWxPayVisible(isYear: Boolean, isRecurring: Boolean): Boolean {
        if (isYear) {
            return if (isRecurring) targetSkuData().recurringYearSkuRealPrice.wxpay > 0 else targetSkuData().oneTimeYearSkuRealPrice.wxpay > 0
        }
        return if (isRecurring) targetSkuData().recurringMonthSkuRealPrice.wxpay > 0 else targetSkuData().oneTimeMonthSkuRealPrice.wxpay > 0
    }

    /**
     * Visibility depends only on the incentive data having a balancepay entry, not on the price or
     * on the wallet balance.
     */
    open fun isBalancePayVisible(isYear: Boolean, isRecurring: Boolean): Boolean =
        targetSkuData().getIncentiveData(isRecurring, isYear).balancepay != null

    /**
     * 余额是否足够
     */
    open fun isBalancePayEnable(isYear: Boolean, isRecurring: Boolean): Boolean = WalletManager.getInstance().run {
        // Without loaded balance info the answer is false. Otherwise equality counts as enough: a
        // balance of 2800 against a price of 2800 gives true, and 2799 gives false.
        if (balanceInfo == null) false else {
            WalletManager.getInstance().balanceInfo.nonITunesBalanceInCents >= balancePayPrice(
                isYear,
                isRecurring
            )
        }
    }

    /**
     * Hidden exactly when the real price for the chosen way is 0.
     */
    open fun isFinalOrderPaymentVisible(
        isYear: Boolean,
        isRecurring: Boolean,
        way: PaymentWay
    ): Boolean = realPriceByPaymentWay(isYear, isRecurring, way) != 0

    /**
     * Only the yearly period shows the explanation; the other arguments do not affect the result.
     */
    open fun isFinalOrderExplainVisible(
        isYear: Boolean,
        isRecurring: Boolean,
        way: PaymentWay
    ): Boolean = isYear

    open fun finalOrderExplain(
        isYear: Boolean,
        isRecurring: Boolean,
        way: PaymentWay,
        promotionStr: String,
        monthStr: String,
        discountStr: String
    ): String {

        // Opens with a full-width left parenthesis; the closing ")" is added on return. Example: a
        // monthly price "¥10", an empty monthStr and discount "¥20" give "（¥10 * <twelve-month
        // text>- ¥20)".
        var finalOrderExplainText = "\uFF08" + priceStrAsMonthly(isYear, isRecurring, way) + " * " + (
                if (TextUtils.isEmpty(monthStr))
                    Evernote.getAppContext().getString(R.string.yx_payment_twelve_month)
                else
                    monthStr
                )
        // The discount is appended right after the month text, and only when one is given.
        if (!TextUtils.isEmpty(discountStr)) {
            finalOrderExplainText += "- $discountStr"
        }

        return "$finalOrderExplainText)"
    }

    open fun finalOrderTips(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String {
        // The plural formatter fills named placeholders such as "N", "T" and "P" in the string
        // resources below.
        val pluralFormatter = ComponentRegistry
            .getComponent(Evernote.getAppContext(), PluralsFormatterType::class.java).pluralFormatter()
        val skuData = targetSkuData()
        var tips = ""
        if (targetSkuData() != null) skuData.run {
            // No service-period SKU for this variant means there is nothing to describe, so the
            // result is empty.
            val servicePeriodSku = getServicePeriodSku(isRecurring, isYear) ?: return ""

            val payTypeDesc = Evernote.getAppContext().resources
                .getString(if (way == PaymentWay.WX_PAY) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)

            val skuPrice = getServicePeriodSku(isRecurring, isYear).price
            // Missing incentive data also yields an empty string rather than partial tips.
            val discountData = getIncentiveData(isRecurring, isYear) ?: return ""
            // The WX_PAY way checks the WeChat incentive model; every other way, balance included,
            // checks the Alipay one.
            val isBonus = discountData.isIncentiveTypeBonus(
                if (way == PaymentWay.WX_PAY) discountData.wxpay else discountData.alipay
            )

            val expireDate =
                getProperRenewalDate(servicePeriodSku, way)
            // For bonus incentives the renewal date is wrapped in a green font tag, so in that
            // case the result contains HTML markup.
            val expireDateDesc = if (isBonus) "<font color='#2DBE60'>$expireDate</font>"
            else expireDate
            // An empty credit amount selects the standard tips; a non-empty one selects the
            // credit-upgrade tips.
            if (TextUtils.isEmpty(creditAmount(isYear, isRecurring, way))) {

                // Recurring purchases pick the yearly or monthly template, each with a discount or
                // no-discount form, filled with price (N), renewal date (T) and pay type (P).
                // One-time purchases get a single fixed sentence.
                tips = if (isRecurring) {
                    pluralFormatter.format(
                        if (isYear) {
                            if (isRecurringServicePeriodSkuDiscount(
                                    isRecurring,
                                    true,
                                    way
                                )
                            ) R.string.yx_payment_recurring_yearly_description
                            else R.string.yx_payment_recurring_yearly_nodiscount_description
                        } else {
                            if (isRecurringServicePeriodSkuDiscount(
                                    isRecurring,
                                    false,
                                    way
                                )
                            ) R.string.yx_payment_recurring_monthly_description
                            else R.string.yx_payment_recurring_monthly_nodiscount_description
                        },
                        "N", skuPrice,
                        "T", expireDateDesc,
                        "P", payTypeDesc
                    )
                } else {
                    Evernote.getAppContext().getString(R.string.yx_payment_no_recurring_description)
                }
            } else {
                // Show credit plan tips
                tips = pluralFormatter.format(
                    R.string.yx_payment_upgrade_with_credit_pay_description,
                    "M", daysLeft().toString(),
                    "N", creditAmount(isYear, isRecurring, way),
                    "L", getCurrentUserLevel(ServiceLocator.accountManager().getAccount().info().serviceLevel),
                    "T", Evernote.getAppContext().getString(R.string.master)
                )

                // Recurring credit upgrades append a second sentence chosen like the one at 184,
                // but from the credit templates. One-time credit upgrades keep only the first
                // sentence.
                if (isRecurring) {
                    tips += pluralFormatter.format(
                        if (isYear) {
                            if (isRecurringServicePeriodSkuDiscount(
                                    isRecurring,
                                    true,
                                    way
                                )
                            ) R.string.yx_payment_upgrade_with_credit_pay_yearly_description
                            else R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                        } else {
                            if (isRecurringServicePeriodSkuDiscount(
                                    isRecurring,
                                    false,
                                    way
                                )
                            ) R.string.yx_payment_upgrade_with_credit_pay_monthly_description
                            else R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                        },
                        "N", skuPrice,
                        "T", expireDateDesc,
                        "P", payTypeDesc
                    )
                }
            }
        }
        return tips
    }

    abstract fun isProBannerVisible(): Boolean
    abstract fun proBannerContent(): String?
    abstract fun proBannerPromoContent(): String?
    abstract fun proBannerDeepLink(): String?
    abstract fun redemptionCode(): String?

    open fun yearSkuPrice(isRecurring: Boolean, way: PaymentWay): String {
        // Prefers the discounted per-month price of the matching yearly incentive for this way; a
        // null table gives "" through the elvis.
        val incentivePriceAsMonthly = if (isRecurring) {
            targetSkuData().recurringYearSkuIncentiveData?.run {
                getDiscountedPriceAsMonthly(findIncentiveModelByPaymentWay(way))
            }

        } else {
            targetSkuData().oneTimeYearSkuIncentiveData?.run {
                getDiscountedPriceAsMonthly(findIncentiveModelByPaymentWay(way))
            }
        } ?: ""

        // If no incentive price is available, the one-time yearly per-month price is used for
        // recurring as well.
        return if (!TextUtils.isEmpty(incentivePriceAsMonthly)) {
            incentivePriceAsMonthly
        } else {
            targetSkuData().oneTimeYearSkuPriceAsMonthly
        }
    }

    open fun yearSkuPromotionDesc(isRecurring: Boolean, way: PaymentWay): String {
        val discount = if (isRecurring) {
            targetSkuData().recurringYearSkuIncentiveData
        } else {
            targetSkuData().oneTimeYearSkuIncentiveData
        }
        // Missing incentive data gives an empty promotion name instead of null.
        return discount?.run { getPromotionName(way) } ?: ""
    }

    open fun monthSkuPrice(isRecurring: Boolean, way: PaymentWay): String {
        val incentivePriceAsMonthly = if (isRecurring) {
            targetSkuData().recurringMonthSkuIncentiveData?.run {
                getDiscountedPriceAsMonthly(findIncentiveModelByPaymentWay(way))
            }
        } else {
            targetSkuData().oneTimeMonthSkuIncentiveData?.run {
                getDiscountedPriceAsMonthly(findIncentiveModelByPaymentWay(way))
            }
        } ?: ""

        // The fallback is the one-time monthly price, whichever way recurring is set.
        return if (!TextUtils.isEmpty(incentivePriceAsMonthly)) {
            incentivePriceAsMonthly
        } else {
            targetSkuData().oneTimeMonthSkuPrice
        }
    }

    open fun monthSkuPromotionDesc(isRecurring: Boolean, way: PaymentWay): String {
        val discount = if (isRecurring) {
            targetSkuData().recurringMonthSkuIncentiveData
        } else {
            targetSkuData().oneTimeMonthSkuIncentiveData
        }
        return discount?.run { getPromotionName(way) } ?: ""
    }


    /**
     * The way argument does not affect visibility; only the recurring flag picks the enable check.
     */
    open fun isYearSkuVisible(isRecurring: Boolean, way: PaymentWay): Boolean =
        if (isRecurring) targetSkuData().isRecurringYearSkuEnable() else targetSkuData().isOneTimeYearSkuEnable()

    open fun isMonthSkuVisible(isRecurring: Boolean, way: PaymentWay): Boolean =
        if (isRecurring) targetSkuData().isRecurringMonthSkuEnable() else targetSkuData().isOneTimeMonthSkuEnable()

    /**
     * Here the period flag picks the check and isRecurring is not used.
     */
    open fun isRecurringEnable(isYear: Boolean, isRecurring: Boolean): Boolean =
        if (isYear) targetSkuData().isRecurringYearSkuEnable() else targetSkuData().isRecurringMonthSkuEnable()

    open fun skuPrice(
        isYear: Boolean,
        isRecurring: Boolean,
        way: PaymentWay
    ): String {
        // The way argument is not consulted; the price comes straight from the service-period SKU.
        return targetSkuData().getServicePeriodSku(isRecurring, isYear).price
    }

    open fun priceStrAsMonthly(
        isYear: Boolean,
        isRecurring: Boolean,
        way: PaymentWay
    ): String {
        // Starting value: with isYear set, the plain yearly per-month price for the chosen type;
        // otherwise the yearly incentive per-month price for the way.
        var year = if (isRecurring) {
            if (isYear) {
                targetSkuData().recurringYearSkuPriceAsMonthly
            } else {
                targetSkuData().getRecurringYearSkuIncentivePriceAsMonthly(way)
            }
        } else {
            if (isYear) {
                targetSkuData().oneTimeYearSkuPriceAsMonthly
            } else {
                targetSkuData().getOneTimeYearSkuIncentivePriceAsMonthly(way)
            }
        }

        val finalPriceAsMonthly = if (isRecurring) {
            targetSkuData().getRecurringYearSkuIncentivePriceAsMonthly(way)
        } else {
            targetSkuData().getOneTimeYearSkuIncentivePriceAsMonthly(way)
        }
        // A non-empty yearly incentive price overrides the starting value for both periods. So the
        // plain yearly price survives only when isYear is true and no incentive price exists.
        if (!TextUtils.isEmpty(finalPriceAsMonthly)) {
            year = finalPriceAsMonthly
        }

        // TextUtils.isEmpty is true for null too, so a null price comes back as "".
        return if (TextUtils.isEmpty(year)) {
            ""
        } else {
            year
        }
    }

    /**
     * 当前支付方式对应的优惠是否为赠送类型
     */
    open fun removeSuffix(
        isYear: Boolean,
        isRecurring: Boolean,
        way: PaymentWay
    ): Boolean = targetSkuData().getIncentiveData(isRecurring, isYear)?.run {
        // Null incentive data falls through to false. finalOrderTips makes its own bonus check but
        // chooses the model by WX_PAY-or-Alipay instead of findIncentiveModelByPaymentWay.
        isIncentiveTypeBonus(findIncentiveModelByPaymentWay(way))
    } ?: false


    protected open fun getCurrentUserLevel(userLevel: ServiceLevel): String {
        return when {
            // Master accounts are labelled master before userLevel is examined, so the passed
            // level is ignored for them.
            ServiceLocator.accountManager().getAccount().info().isMaster() -> {
                Evernote.getAppContext().getString(R.string.master)
            }
            userLevel == ServiceLevel.PLUS -> {
                Evernote.getAppContext()
                    .getString(R.string.plus)
            }
            userLevel == ServiceLevel.PREMIUM -> {
                Evernote.getAppContext().getString(R.string.premium)
            }
            userLevel == ServiceLevel.PRO -> {
                Evernote.getAppContext().getString(R.string.pro)
            }
            else -> {
                // Any level other than PLUS, PREMIUM or PRO is labelled plus.
                Evernote.getAppContext()
                    .getString(R.string.plus)
            }
        }
    }

    /**
     * Picks one of four real-price records, first by period and then by recurring; balance and
     * per-way prices all read from here.
     */
    open fun skuRealPrice(isYear: Boolean, isRecurring: Boolean): SkuRealPrice {
        return if (isYear) {
            if (isRecurring) targetSkuData().recurringYearSkuRealPrice
            else targetSkuData().oneTimeYearSkuRealPrice
        } else {
            if (isRecurring) targetSkuData().recurringMonthSkuRealPrice
            else targetSkuData().oneTimeMonthSkuRealPrice
        }
    }

    open fun realPriceByPaymentWay(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): Int {
        // A result of 0 is what hides the final-order payment row in isFinalOrderPaymentVisible.
        return skuRealPrice(isYear, isRecurring).getPriceByPaymentWay(way)
    }

}
