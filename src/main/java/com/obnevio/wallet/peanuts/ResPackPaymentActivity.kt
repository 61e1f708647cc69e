/*
 * Runs a purchase screen where the user picks a monthly or yearly SKU, recurring or one-time
 * billing, and Alipay, WeChat Pay or balance payment, then buys it. onCreate binds the views,
 * shows loading dialog 1 and sends the membership request whose handler is handed this activity.
 * refreshPriceViews redraws every price, promotion, credit and tip text from skuData, tierData and
 * the current checkbox, radio and SKU selection, and ends by re-checking whether the balance
 * covers the price. The pay button calls purchaseSku. When requestCode 1 returns RESULT_OK,
 * startPaymentFlow creates an order and hands it to the SDK call for its pay type; PaymentListener
 * callbacks then poll, cancel, fail or finish with a result.
 */
package com.obnevio.wallet.peanuts

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.client.tracker.Tracker
import com.evernote.paymentNew.PayTab.common.PayTabFactory
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.util.ColorUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.activity.BackClickListener
import com.obnevio.eldaren.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.wallet.PaymentManager
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.peanuts.model.PeanutsTierData
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.ClientType
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import payment.PayChannel
import component.ComponentRegistry
import tiers.ServiceLevel
import network.HttpClient

import java.text.DecimalFormat

import org.json.JSONException
import org.json.JSONObject

class ResPackPaymentActivity : EvernoteFragmentActivity(), View.OnClickListener,
        PaymentManager.PaymentListener {
    /**
     * Resolved from ComponentRegistry once, when the activity object is constructed. The tip texts
     * in refreshPriceViews use its format calls, which take a string resource followed by
     * placeholder-name and value pairs.
     */
    var pluralFormatter: PluralFormatter = ComponentRegistry.getComponent<PluralsFormatterType>(
            Evernote.getAppContext(),
            PluralsFormatterType::class.java
    )
            .pluralFormatter()

    /**
     * ViewStubs stay unflated until the error or unsupported views are needed. After inflation a
     * stub has no parent, and the companion functions read that to tell whether inflation already
     * happened.
     */
    private lateinit var errorViewStub: ViewStub
    private lateinit var unsupportedViewStub: ViewStub

    /**
     * These four TextViews hold the per-month price and the period label for the year SKU card and
     * for the month SKU card.
     */
    private lateinit var monthlyPriceYearText: TextView
    private lateinit var monthNumberYearText: TextView //按月计费 年付
    private lateinit var monthlyPriceMonthText: TextView
    private lateinit var monthNumberMonthText: TextView
    private lateinit var finalOrderText: TextView   // 下方实际价格
    private lateinit var finalOrderExplainText: TextView // 下方实际价格解释说明
    private lateinit var payButton: Button
    private lateinit var yearDiscountText: TextView   // 年优惠活动折扣
    private lateinit var monthDiscountText: TextView  // 月优惠活动折扣
    private lateinit var finalTipText: TextView       // 应付界面底部付款描述文案
    private lateinit var noNeedPayTipText: TextView   // 无需支付界面底部付款描述文案

    /**
     * isSelected on yearSkuView is the single source of which SKU is chosen. Every price lookup,
     * the credit hint, the tip text and the SKU code sent to purchaseSku branch on it, and
     * monthSkuView's state is only kept opposite to it.
     */
    private lateinit var yearSkuView: View
    private lateinit var monthSkuView: View
    private lateinit var yearSkuLayout: View
    private lateinit var monthSkuLayout: View
    /**
     * Shown together with finalTipText when a price is due; hidden in favour of noNeedPayTipText
     * when finalOrderText is gone or empty.
     */
    private lateinit var needPayLayout: View

    /**
     * Its checked state picks between the recurring and one-time data in skuData. It also picks
     * between the recurring and the plain PayChannel in startPaymentFlow.
     */
    lateinit var recurringCheckBox: CheckBox

    /**
     * Read only by updateRecurringText; refreshPriceViews sets the checkbox label directly
     * instead.
     */
    private var recurringDescriptionRes: Int = R.string.yx_alipay_recurring_description
    lateinit var alipayRadio: RadioButton// 支付宝类型复选框
    private lateinit var wechatRadio: RadioButton// 微信类型复选框
    lateinit var balanceRadio: RadioButton// 余额支付类型复选框
    private lateinit var balanceText: TextView
    lateinit var balanceCostText: TextView     // 余额支付的花费
    lateinit var balanceDescText: TextView

    // 升级相关信息
    var upgradeTier: ServiceLevel? = null
    /**
     * Must be assigned before refreshPriceViews, updateBalanceAvailability, updateBalanceCost or
     * the pay button run, because they read it without an isInitialized check.
     */
    lateinit var skuData: ServiceLevelSkuData
    /**
     * While null, refreshPriceViews leaves the tip text empty and purchaseSku gets a null
     * redemption code.
     */
    var tierData: PeanutsTierData? = null
    /**
     * Counts polls scheduled by pollPaymentStatus. It returns to 0 only when the limit of 10 is
     * reached.
     */
    private var pollCount: Int = 0
    /**
     * Read from the OFFER_CODE intent extra in onCreate. The same value goes to purchaseSku,
     * createOrder and every pollStatus call.
     */
    private var offerCode: String? = null

    /**
     * Maps a tier to its display name. A null level, or any level other than the three listed,
     * falls back to the Plus name.
     */
    private fun tierName(level: ServiceLevel?): String {
        return when (level) {
            ServiceLevel.PLUS -> getString(R.string.plus)
            ServiceLevel.PREMIUM -> getString(R.string.premium)
            ServiceLevel.PRO -> getString(R.string.pro)
            else -> getString(R.string.plus)
        }
    }

    /**
     * Radios are tested in order WeChat, Alipay, balance, so the first checked one wins. UNKNOWN
     * comes back only when none is checked, and that value still goes to the skuData and incentive
     * lookups.
     */
    private fun selectedPaymentWay(): PaymentWay {
        return when {
            wechatRadio.isChecked -> PaymentWay.WX_PAY
            alipayRadio.isChecked -> PaymentWay.ALI_PAY
            balanceRadio.isChecked -> PaymentWay.BALANCE_PAY
            else -> PaymentWay.UNKNOWN
        }
    }

    /**
     * 发起支付流程，通过调用 支付平台的 sdk
     * */
    fun startPaymentFlow(orderNumber: String?) {
        // The pay type sent with the order comes from two choices. Recurring with Alipay gives
        // ALIPAY_APP_RECURRING, while recurring with balance gives
        // BALANCE_PAY_WITH_ALIPAY_APP_SIGN. Non-recurring with balance gives BALANCE_NON_ITUNES,
        // and the same two balance types are the fallback when no radio is checked.
        PaymentManager.getInstance()
                .createOrder(
                        orderNumber,
                        offerCode,
                        if (recurringCheckBox.isChecked)
                            when {
                                // When recurring is on, each radio gets its own recurring channel;
                                // a balance payment needs the Alipay signing channel.
                                wechatRadio.isChecked -> PayChannel.WXPAY_APP_RECURRING.payType()
                                alipayRadio.isChecked -> PayChannel.ALIPAY_APP_RECURRING.payType()
                                balanceRadio.isChecked -> PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType()
                                else -> PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType()
                            }
                        else
                            when {
                                wechatRadio.isChecked -> PayChannel.WXPAY_APP.payType()
                                alipayRadio.isChecked -> PayChannel.ALIPAY_APP.payType()
                                balanceRadio.isChecked -> PayChannel.BALANCE_NON_ITUNES.payType()
                                else -> PayChannel.BALANCE_NON_ITUNES.payType()
                            },
                        object : PaymentManager.OrderCallback {
                            // The dispatch uses the pay type on the returned order, not the radio
                            // state. So the channel the server recorded decides which SDK entry
                            // point runs.
                            override fun onOrderCreated(orderWithPayInfo: OrderWithPayInfo) {
                                when (orderWithPayInfo.order?.payType) {
                                    PayChannel.WXPAY_APP -> {
                                        // WeChat pay info is a JSON string that Gson maps onto
                                        // PayInfo. Alipay flows instead get a raw JSONObject built
                                        // from the same field.
                                        val payInfo = Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java)
                                        PaymentManager.getInstance().payWithWechat(
                                                this@ResPackPaymentActivity,
                                                payInfo
                                        )
                                    }
                                    PayChannel.ALIPAY_APP -> {
                                        try {
                                            // A malformed payInfo string throws JSONException from
                                            // the JSONObject constructor. It is only printed, so
                                            // no payment starts and the progress dialog stays
                                            // open.
                                            PaymentManager.getInstance().payWithAlipay(
                                                    this@ResPackPaymentActivity,
                                                    JSONObject(orderWithPayInfo.payInfo)
                                            )
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Both Alipay recurring signing and balance-with-signing go
                                    // through payWithAlipaySign.
                                    PayChannel.ALIPAY_APP_RECURRING,
                                    PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN -> {
                                        try {
                                            PaymentManager.getInstance().payWithAlipaySign(
                                                    this@ResPackPaymentActivity,
                                                    JSONObject(orderWithPayInfo.payInfo)
                                            )
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // Balance payment needs no SDK hand-off, only the order number
                                    // received by startPaymentFlow.
                                    PayChannel.BALANCE_NON_ITUNES ->
                                        PaymentManager.getInstance().payByBalance(orderNumber)
                                    else -> {}
                                }
                            }

                            // Order creation failed, so the order-query dialog 2 is closed and the
                            // error view is inflated in its place.
                            override fun onFailure() {
                                betterRemoveDialog(2)
                                showErrorView(this@ResPackPaymentActivity)
                            }
                        }
                )
    }

    /**
     * Picks the real-price entry for the current year/month and recurring/one-time choice. Its
     * balancepay, held in cents, is shown as a decimal amount in the balance cost line.
     */
    internal fun updateBalanceCost() {
        val skuResponse =
                if (yearSkuView.isSelected) {
                    if (recurringCheckBox.isChecked) {
                        skuData.recurringYearSkuRealPrice
                    } else {
                        skuData.oneTimeYearSkuRealPrice
                    }
                } else {
                    if (recurringCheckBox.isChecked) {
                        skuData.recurringMonthSkuRealPrice
                    } else {
                        skuData.oneTimeMonthSkuRealPrice
                    }
                }
        // The cents value is divided by 100 as a float and turned into a string with toString. For
        // example, a balancepay of 1999 becomes "19.99" in the formatted HTML.
        balanceCostText.text =
                Html.fromHtml(getString(R.string.pay_by_balance_cost, (1.0f * skuResponse.balancepay / 100).toString()))
    }

    /**
     * Shows a breakdown under the final price only when isSelected is true, which
     * refreshPriceViews sets from the year SKU selection. With the month SKU selected, the explain
     * text is hidden.
     */
    private fun updateCreditHint(
            incentiveListModel: IncentiveListModel?,
            monthSkuPriceAsMonthly: String?,
            monthSkuIncentivePriceAsMonthly: String?,
            creditAmount: String?,
            isSelected: Boolean
    ) {
        if (isSelected) {
            // An incentive per-month price overrides the plain per-month price. If both are empty,
            // the method returns without touching the view's visibility or text.
            val priceAsMonthly =
                    if (TextUtils.isEmpty(monthSkuIncentivePriceAsMonthly)) monthSkuPriceAsMonthly else monthSkuIncentivePriceAsMonthly
            // On this early return, the visibility and text left by the previous call stay on
            // screen.
            if (TextUtils.isEmpty(priceAsMonthly)) return
            finalOrderExplainText.visibility = View.VISIBLE
            val durationDesc =
                    incentiveListModel?.getBonusPeriodDesc(selectedPaymentWay())
            // Builds "（price * period- credit)". For example, a per-month price of ¥18, an empty
            // bonus period and a credit of ¥30 give "（¥18 * " plus the twelve-month string and
            // then "- ¥30)". With no credit, the minus part is left out.
            val finalOrderExplain =
                    StringBuilder().append("（").append(priceAsMonthly).append(" * ")
                            .append(
                                    if (TextUtils.isEmpty(durationDesc)) getString(R.string.yx_payment_twelve_month)
                                    else durationDesc
                            ).apply {
                                // The credit part is appended only when getCreditAmount returned a
                                // non-empty string.
                                if (!TextUtils.isEmpty(creditAmount)) {
                                    append("- ").append(creditAmount)
                                }
                            }
                            .append(")").toString()
            finalOrderExplainText.text = finalOrderExplain
        } else {
            finalOrderExplainText.visibility = View.GONE
        }
    }

    /**
     * Redraws the whole pricing area from the current selections; every checkbox, radio and SKU
     * change feeds through here. The steps run in order: checkbox label, SKU card visibility,
     * promotion and per-month texts, final price, credit hint and tip text. Then comes the choice
     * between the need-pay and no-need-pay layouts, and last a balance check.
     */
    internal fun refreshPriceViews() {
        // Only the WeChat radio switches the checkbox label; Alipay, balance and no selection all
        // show the Alipay recurring wording.
        recurringCheckBox.setText(
                if (wechatRadio.isChecked)
                    R.string.yx_wechat_pay_recurring_description
                else
                    R.string.yx_alipay_recurring_description
        )
        // Each SKU card is shown only if skuData enables that SKU for the current billing mode.
        // Toggling recurring can therefore hide the month or year card.
        if (::skuData.isInitialized) {
            if (recurringCheckBox.isChecked) {
                monthSkuLayout.visibility =
                        if (skuData.isRecurringMonthSkuEnable) View.VISIBLE else View.GONE
                yearSkuLayout.visibility =
                        if (skuData.isRecurringYearSkuEnable) View.VISIBLE else View.GONE
            } else {
                monthSkuLayout.visibility =
                        if (skuData.isOneTimeMonthSkuEnable) View.VISIBLE else View.GONE
                yearSkuLayout.visibility =
                        if (skuData.isOneTimeYearSkuEnable) View.VISIBLE else View.GONE
            }
        }
        // The two branches mirror each other and differ only in reading the recurring or the
        // one-time fields of skuData. Both SKU cards are always refreshed, while the final price
        // and credit hint follow the selected card.
        if (recurringCheckBox.isChecked) {
            val recurringYearSkuIncentiveData: IncentiveListModel? =
                    skuData.recurringYearSkuIncentiveData
            val recurringMonthSkuIncentiveData: IncentiveListModel? =
                    skuData.recurringMonthSkuIncentiveData
            val recurringYearSkuRealPrice: SkuRealPrice? = skuData.recurringYearSkuRealPrice
            val recurringMonthSkuRealPrice: SkuRealPrice? = skuData.recurringMonthSkuRealPrice
            skuData.recurringYearSkuPrice
            val recurringYearSkuPriceAsMonthly: String? = skuData.recurringYearSkuPriceAsMonthly
            val recurringMonthSkuPrice: String? = skuData.recurringMonthSkuPrice
            updatePromotionText(
                    recurringYearSkuIncentiveData,
                    selectedPaymentWay(),
                    yearDiscountText
            )
            updatePromotionText(
                    recurringMonthSkuIncentiveData,
                    selectedPaymentWay(),
                    monthDiscountText
            )
            updatePriceText(
                    recurringYearSkuIncentiveData,
                    recurringYearSkuPriceAsMonthly,
                    selectedPaymentWay(),
                    monthlyPriceYearText, true
            )
            updatePriceText(
                    recurringMonthSkuIncentiveData,
                    recurringMonthSkuPrice,
                    selectedPaymentWay(),
                    monthlyPriceMonthText, false
            )
            // The final price is for the selected SKU under the current payment way. If this hides
            // finalOrderText, the no-need-pay layout is chosen further down.
            updateRealPriceText(
                    if (!yearSkuView.isSelected) recurringMonthSkuRealPrice else recurringYearSkuRealPrice,
                    selectedPaymentWay(),
                    finalOrderText
            )
            // Only the selected SKU's incentive data feeds the credit hint, whose bonus period
            // description depends on the payment way.
            val incentiveListModel =
                    if (yearSkuView.isSelected) recurringYearSkuIncentiveData else recurringMonthSkuIncentiveData
            val isSelected = yearSkuView.isSelected
            val weChatIsChecked = wechatRadio.isChecked
            // The year per-month prices are passed in every case, because updateCreditHint hides
            // itself when the month SKU is selected.
            updateCreditHint(
                    incentiveListModel,
                    recurringYearSkuPriceAsMonthly,
                    skuData.getRecurringYearSkuIncentivePriceAsMonthly(selectedPaymentWay()),
                    skuData.getCreditAmount(
                            yearSkuView.isSelected,
                            recurringCheckBox.isChecked,
                            selectedPaymentWay()
                    ),
                    yearSkuView.isSelected
            )
        } else {
            val oneTimeYearSkuIncentiveData: IncentiveListModel? =
                    skuData.oneTimeYearSkuIncentiveData
            val oneTimeMonthSkuIncentiveData: IncentiveListModel? =
                    skuData.oneTimeMonthSkuIncentiveData
            val oneTimeYearSkuRealPrice: SkuRealPrice? = skuData.oneTimeYearSkuRealPrice
            val oneTimeMonthSkuRealPrice: SkuRealPrice? = skuData.oneTimeMonthSkuRealPrice
            skuData.oneTimeYearSkuPrice
            val oneTimeYearSkuPriceAsMonthly: String? = skuData.oneTimeYearSkuPriceAsMonthly
            val oneTimeMonthSkuPrice: String? = skuData.oneTimeMonthSkuPrice
            updatePromotionText(
                    oneTimeYearSkuIncentiveData,
                    selectedPaymentWay(),
                    yearDiscountText
            )
            updatePromotionText(
                    oneTimeMonthSkuIncentiveData,
                    selectedPaymentWay(),
                    monthDiscountText
            )
            updatePriceText(
                    oneTimeYearSkuIncentiveData,
                    oneTimeYearSkuPriceAsMonthly,
                    selectedPaymentWay(),
                    monthlyPriceYearText, true
            )
            updatePriceText(
                    oneTimeMonthSkuIncentiveData,
                    oneTimeMonthSkuPrice,
                    selectedPaymentWay(),
                    monthlyPriceMonthText, false
            )
            updateRealPriceText(
                    if (!yearSkuView.isSelected) oneTimeMonthSkuRealPrice else oneTimeYearSkuRealPrice,
                    selectedPaymentWay(),
                    finalOrderText
            )
            val incentiveListModel =
                    if (yearSkuView.isSelected) oneTimeYearSkuIncentiveData else oneTimeMonthSkuIncentiveData
            val isSelected = yearSkuView.isSelected
            val weChatIsChecked = wechatRadio.isChecked
            updateCreditHint(
                    incentiveListModel,
                    oneTimeYearSkuPriceAsMonthly,
                    skuData.getOneTimeYearSkuIncentivePriceAsMonthly(selectedPaymentWay()),
                    skuData.getCreditAmount(
                            yearSkuView.isSelected,
                            recurringCheckBox.isChecked,
                            selectedPaymentWay()
                    ),
                    yearSkuView.isSelected
            )
        }

        //update final tip text
        var finalTipString = ""
        // Tip text is built only once tierData exists; otherwise finalTipString stays empty, and
        // the layout switch below still runs.
        if (tierData != null) {
            // A missing service-period SKU or missing incentive data ends the method here.
            // updateBalanceAvailability still runs, but the layout switch and tip text are not
            // updated.
            val servicePeriodSkuData =
                    skuData.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected)
                            ?: run {
                                updateBalanceAvailability()
                                return
                            }
            // The payment way named in the tip is WeChat only if that radio is checked; balance
            // payments are described with the Alipay string.
            val pay = resources.getString(if (wechatRadio.isChecked) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
            val price =
                    skuData.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected).price
            // True only for a Premium account upgrading to Pro with the year SKU selected. In that
            // case the credit plan from tierData is used.
            val isYearPlan =
                    account.info().serviceLevel === ServiceLevel.PREMIUM && upgradeTier === ServiceLevel.PRO && yearSkuView.isSelected
            val incentiveData =
                    skuData.getIncentiveData(recurringCheckBox.isChecked, yearSkuView.isSelected)
                            ?: run {
                                updateBalanceAvailability()
                                return
                            }
            // Picks the incentive entry for WeChat or Alipay; the bonus check decides whether the
            // renewal date is highlighted.
            val p = if (wechatRadio.isChecked) incentiveData.wxpay else incentiveData.alipay
            val hasBonus: Boolean = incentiveData.isIncentiveTypeBonus(p)
            // With a bonus, the renewal date is wrapped in a font-colour tag, which Html.fromHtml
            // renders when the tip is shown.
            val renewalDate =
                    skuData.getProperRenewalDate(servicePeriodSkuData, selectedPaymentWay())
            val properRenewalDate =
                    if (hasBonus)
                        "<font color='#2DBE60'>$renewalDate</font>"
                    else
                        renewalDate
            // When isYearPlan is false, branch 3 is always taken. When it is true, tierData's
            // creditPlan picks the branch, and a value other than 1, 2 or 3 leaves the tip empty.
            val creditPlan = if (isYearPlan) tierData?.creditPlan else 3
            var rid: Int
            // Branches 1 and 2 both start the tip with an upgrade sentence, using the pay and the
            // no-pay resource respectively. They then append the recurring or no-recurring
            // description, and only branch 1 recolours the two tip views.
            when (creditPlan) {
                // The upgrade sentence needs the current tier, the days left from tierData and the
                // target tier. It is added only when the account is not already at upgradeTier.
                1 -> {
                    finalTipText.setTextColor(Color.parseColor("#E76D00"))
                    noNeedPayTipText.setTextColor(Color.parseColor("#E76D00"))
                    val lastServiceLeftDays = tierData?.daysLeft.toString()
                    if (account.info().serviceLevel !== upgradeTier) {
                        finalTipString =
                                pluralFormatter.format(
                                        R.string.yx_payment_upgrade_with_credit_pay_description_new, "L",
                                        tierName(account.info().serviceLevel), "M",
                                        lastServiceLeftDays, "T",
                                        tierName(upgradeTier)
                                )
                    }

                    // The recurring description is chosen by year or month and by whether
                    // isRecurringServicePeriodSkuDiscount reports a discount. Each of the four
                    // resources is filled with price, renewal date and payment way.
                    if (recurringCheckBox.isChecked) {
                        rid =
                                if (yearSkuView.isSelected) {
                                    if (skuData.isRecurringServicePeriodSkuDiscount(
                                                    recurringCheckBox.isChecked,
                                                    true, selectedPaymentWay()
                                            )
                                    ) {
                                        R.string.yx_payment_recurring_yearly_description
                                    } else {
                                        R.string.yx_payment_recurring_yearly_nodiscount_description
                                    }
                                } else {
                                    if (skuData.isRecurringServicePeriodSkuDiscount(
                                                    recurringCheckBox.isChecked,
                                                    false, selectedPaymentWay()
                                            )
                                    ) {
                                        R.string.yx_payment_recurring_monthly_description
                                    } else {
                                        R.string.yx_payment_recurring_monthly_nodiscount_description
                                    }
                                }
                        // Appended after the upgrade sentence, so the tip reads upgrade
                        // information first and then billing terms.
                        finalTipString = finalTipString +
                                pluralFormatter.format(
                                        rid, "N", price, "T", properRenewalDate, "P", pay
                                )
                    } else {
                        rid = R.string.yx_payment_no_recurring_description
                        finalTipString = finalTipString + getString(rid)
                    }
                }
                // Same layout as branch 1, but with the no-pay upgrade resource and without
                // changing the tip text colour.
                2 -> {
                    if (account.info().serviceLevel !== upgradeTier) {
                        finalTipString =
                                pluralFormatter.format(
                                        R.string.yx_payment_upgrade_with_credit_no_pay_description_new, "L",
                                        tierName(account.info().serviceLevel), "M",
                                        tierData?.daysLeft.toString(), "T",
                                        tierName(upgradeTier)
                                )
                    }

                    if (recurringCheckBox.isChecked) {
                        rid =
                                if (yearSkuView.isSelected) {
                                    if (skuData.isRecurringServicePeriodSkuDiscount(
                                                    recurringCheckBox.isChecked,
                                                    true, selectedPaymentWay()
                                            )
                                    ) {
                                        R.string.yx_payment_recurring_yearly_description
                                    } else {
                                        R.string.yx_payment_recurring_yearly_nodiscount_description
                                    }
                                } else {
                                    if (skuData.isRecurringServicePeriodSkuDiscount(
                                                    recurringCheckBox.isChecked,
                                                    false, selectedPaymentWay()
                                            )
                                    ) {
                                        R.string.yx_payment_recurring_monthly_description
                                    } else {
                                        R.string.yx_payment_recurring_monthly_nodiscount_description
                                    }
                                }
                        finalTipString = finalTipString +
                                pluralFormatter.format(
                                        rid, "N", price, "T", properRenewalDate, "P", pay
                                )
                    } else {
                        rid = R.string.yx_payment_no_recurring_description
                        finalTipString = finalTipString + getString(rid)
                    }
                }
                // Starts from any credit text on the service-period SKU for the WeChat/Alipay
                // choice. The tip then depends on whether such a credit exists.
                3 -> {
                    // Short-circuit evaluation keeps isCredited from being called on a null
                    // creditAmount.
                    if ((servicePeriodSkuData.creditAmount != null) && servicePeriodSkuData.creditAmount
                                    .isCredited(wechatRadio.isChecked)
                    ) {
                        finalTipString =
                                servicePeriodSkuData.creditAmount.getCreadit(wechatRadio.isChecked)
                    }
                    // No credit text means no upgrade sentence. Only the recurring description,
                    // filled with price, date and payment way, or the plain no-recurring string is
                    // used.
                    if (TextUtils.isEmpty(finalTipString)) {
                        rid =
                                if (recurringCheckBox.isChecked) {
                                    if (yearSkuView.isSelected) {
                                        if (skuData.isRecurringServicePeriodSkuDiscount(
                                                        recurringCheckBox.isChecked,
                                                        true, selectedPaymentWay()
                                                )
                                        ) {
                                            R.string.yx_payment_recurring_yearly_description
                                        } else {
                                            R.string.yx_payment_recurring_yearly_nodiscount_description
                                        }
                                    } else {
                                        if (skuData.isRecurringServicePeriodSkuDiscount(
                                                        recurringCheckBox.isChecked,
                                                        false, selectedPaymentWay()
                                                )
                                        ) {
                                            R.string.yx_payment_recurring_monthly_description
                                        } else {
                                            R.string.yx_payment_recurring_monthly_nodiscount_description
                                        }
                                    }
                                } else {
                                    R.string.yx_payment_no_recurring_description
                                }
                        finalTipString = if (recurringCheckBox.isChecked) pluralFormatter.format(
                                rid, "N", price, "T", properRenewalDate, "P", pay
                        ) else getString(rid)
                    } else {
                        // The real price of the selected SKU decides between the pay and no-pay
                        // upgrade wording.
                        val realPrice: SkuRealPrice? =
                                if (yearSkuView.isSelected) {
                                    if (recurringCheckBox.isChecked) {
                                        skuData.recurringYearSkuRealPrice
                                    } else {
                                        skuData.oneTimeYearSkuRealPrice
                                    }
                                } else {
                                    if (recurringCheckBox.isChecked) {
                                        skuData.recurringMonthSkuRealPrice
                                    } else {
                                        skuData.oneTimeMonthSkuRealPrice
                                    }
                                }
                        // A missing real price, or a WeChat/Alipay price above zero, selects the
                        // pay wording. The credit text built above is placed into it as the "N"
                        // value. A price of 0 selects the no-pay wording.
                        finalTipString =
                                if (realPrice == null || (if (wechatRadio.isChecked) realPrice.wxpay else realPrice.alipay) > 0) {
                                    pluralFormatter.format(
                                            R.string.yx_payment_upgrade_with_credit_pay_description,
                                            "M", tierData?.daysLeft.toString(),
                                            "N", finalTipString,
                                            "L", tierName(account.info().serviceLevel),
                                            "T", tierName(upgradeTier)
                                    )
                                } else {
                                    pluralFormatter.format(
                                            R.string.yx_payment_upgrade_with_credit_no_pay_description,
                                            "M", tierData?.daysLeft.toString(),
                                            "N", finalTipString,
                                            "L", tierName(account.info().serviceLevel),
                                            "T", tierName(upgradeTier)
                                    )
                                }
                        // With recurring on, a credit-specific recurring description is appended.
                        // It is chosen from four resources by year or month and discount, the same
                        // way as in the other branches.
                        if (recurringCheckBox.isChecked) {
                            rid =
                                    if (yearSkuView.isSelected) {
                                        if (skuData.isRecurringServicePeriodSkuDiscount(
                                                        recurringCheckBox.isChecked,
                                                        true, selectedPaymentWay()
                                                )
                                        ) {
                                            R.string.yx_payment_upgrade_with_credit_pay_yearly_description
                                        } else {
                                            R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                                        }
                                    } else {
                                        if (skuData.isRecurringServicePeriodSkuDiscount(
                                                        recurringCheckBox.isChecked,
                                                        false,
                                                        selectedPaymentWay()
                                                )
                                        ) {
                                            R.string.yx_payment_upgrade_with_credit_pay_monthly_description
                                        } else {
                                            R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                                        }
                                    }
                            finalTipString += pluralFormatter.format(
                                    rid, "N", price, "T", properRenewalDate, "P", pay
                            )
                        }
                    }

                }
                else -> {}
            }
        }

        // finalOrderText is hidden or blank when nothing is due. Then the need-pay block is
        // hidden, the tip goes to noNeedPayTipText and the button shows the no-payment
        // confirmation.
        if (finalOrderText.visibility == View.GONE || TextUtils.isEmpty(finalOrderText.text)) {
            needPayLayout.visibility = View.GONE
            noNeedPayTipText.visibility = View.VISIBLE
            noNeedPayTipText.text = Html.fromHtml(finalTipString)
            payButton.setText(R.string.yx_confirm_no_payment)
        } else {
            needPayLayout.visibility = View.VISIBLE
            noNeedPayTipText.visibility = View.GONE
            finalTipText.text = Html.fromHtml(finalTipString)
            payButton.setText(R.string.yx_confirm_payment)
        }
        // Runs after every redraw, because a change of SKU or billing mode changes the price the
        // balance has to cover.
        updateBalanceAvailability()
    }

    /**
     * The discounted per-month price from the incentive wins. The plain price is used only when no
     * discount text was produced. With no incentive and no price, the view keeps whatever text it
     * had.
     */
    private fun updatePriceText(
            incentiveListModel: IncentiveListModel?,
            price: String?,
            paymentWay: PaymentWay,
            monthlyPriceTextView: TextView, isYearSku: Boolean
    ) {
        // Stays null when there is no incentive, which lets the plain-price fallback below run.
        var discountedPriceAsMonthly: String? = null
        if (incentiveListModel != null) {
            val model = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay)
            discountedPriceAsMonthly =
                    incentiveListModel.getDiscountedPriceAsMonthly(model)
            // An incentive with no discount blanks the text first, so a stale discounted price is
            // not left behind when the plain price is also empty.
            if (TextUtils.isEmpty(discountedPriceAsMonthly)) {
                monthlyPriceTextView.text = ""
            } else {
                monthlyPriceTextView.text =
                        discountedPriceAsMonthly + getString(R.string.suffix_per_month)
            }
        }
        // Both inputs already have a per-month meaning: the year card receives the year price as
        // monthly, and the month card its monthly price.
        if (!TextUtils.isEmpty(price)) {
            if (TextUtils.isEmpty(discountedPriceAsMonthly)) {
                monthlyPriceTextView.text =
                        price + getString(R.string.suffix_per_month)
            }
        }
    }

    /**
     * Formats the amount due for the given payment way, held in cents, as yuan with two decimals.
     * The per-year or per-month suffix is added unless the incentive is a bonus type.
     */
    private fun updateRealPriceText(
            realPrice: SkuRealPrice?,
            paymentWay: PaymentWay,
            priceTextView: TextView
    ) {
        // Without incentive data for the current selection, the method returns and the view keeps
        // its previous visibility and text.
        val incentiveData =
                skuData.getIncentiveData(recurringCheckBox.isChecked, yearSkuView.isSelected) ?: return
        val model = incentiveData.findIncentiveModelByPaymentWay(
                paymentWay
        )
        val isBonus = incentiveData.isIncentiveTypeBonus(model)
        // A zero amount for this payment way hides the view. refreshPriceViews then treats the
        // order as needing no payment.
        if (realPrice == null || realPrice.getPriceByPaymentWay(paymentWay) == 0) {
            priceTextView.visibility = View.GONE
        } else {
            priceTextView.visibility = View.VISIBLE
            // DecimalFormat "0.00" always shows two decimals; for example, 19900 cents becomes
            // "￥199.00" followed by the suffix.
            val priceFormat = DecimalFormat("0.00")
            priceTextView.text = StringBuilder("￥")
                    .append(priceFormat.format(1.0f * realPrice.getPriceByPaymentWay(paymentWay) / 100))
                    .append(
                            if (isBonus) "" else getString(if (yearSkuView.isSelected) R.string.suffix_per_year else R.string.suffix_per_month)
                    ).toString()
        }
    }

    /**
     * Shows the promotion name for this payment way, and hides the view when there is no incentive
     * data or the name is empty.
     */
    private fun updatePromotionText(
            incentiveListModel: IncentiveListModel?,
            paymentWay: PaymentWay,
            promotionTextView: TextView
    ) {
        if (incentiveListModel != null) {
            val promotionName = incentiveListModel.getPromotionName(paymentWay)
            if (TextUtils.isEmpty(promotionName)) {
                promotionTextView.visibility = View.GONE
            } else {
                promotionTextView.visibility = View.VISIBLE
                promotionTextView.text = promotionName
            }
        } else {
            promotionTextView.visibility = View.GONE
        }
    }

    /**
     * Enables the balance radio only when the non-iTunes balance in cents covers the selected
     * SKU's balancepay. A missing balanceInfo or balance counts as 0. For example, a balance of
     * 5000 against a price of 6800 disables it.
     */
    internal fun updateBalanceAvailability() {
        val pay =
                if (yearSkuView.isSelected) {
                    if (recurringCheckBox.isChecked) skuData.recurringYearSkuRealPrice else skuData.oneTimeYearSkuRealPrice
                } else {
                    if (recurringCheckBox.isChecked) skuData.recurringMonthSkuRealPrice else skuData.oneTimeMonthSkuRealPrice
                }
        // The elvis operator binds tighter than >=, so the comparison is (balance ?: 0) >=
        // balancepay.
        if (WalletManager.getInstance()
                        .balanceInfo
                        ?.nonITunesBalanceInCents ?: 0 >= pay.balancepay
        ) {
            balanceRadio.isEnabled = true
            balanceText.setTextColor(resources.getColor(R.color.yxcommon_day_ff333333_7))
            balanceRadio.setTextColor(resources.getColor(R.color.payment_balance_order))
        } else {
            balanceRadio.setEnabled(false)
            balanceText.setTextColor(Color.parseColor("#BDBDBD"))
            balanceRadio.setTextColor(Color.parseColor("#BDBDBD"))
            // A checked radio that gets disabled would block payment, so the selection moves to
            // Alipay; the Alipay listener then reacts to that change.
            if (balanceRadio.isChecked) alipayRadio.setChecked(true)
        }
    }

    /**
     * Marks the year SKU as selected for any of the three known tiers; for a Premium upgrade it
     * also clears the activated state on both cards. With any other upgradeTier, including null,
     * the selection is unchanged and no event is sent.
     */
    internal fun selectYearPlan() {
        when (upgradeTier) {
            ServiceLevel.PREMIUM -> {
                yearSkuView.isSelected = true
                yearSkuView.isActivated = false
                monthSkuView.isSelected = false
                monthSkuView.isActivated = false
            }
            ServiceLevel.PLUS -> {
                yearSkuView.isSelected = true
                monthSkuView.isSelected = false
            }
            ServiceLevel.PRO -> {
                yearSkuView.isSelected = true
                monthSkuView.isSelected = false
            }
            else -> {

            }
        }
        // The redraw has to follow the selection change, because every price lookup reads
        // yearSkuView.isSelected.
        refreshPriceViews()
        // The event name depends on the target tier; an empty name means nothing is tracked.
        val event = when (upgradeTier) {
            ServiceLevel.PLUS -> "click_pay_plus_annually"
            ServiceLevel.PREMIUM -> "click_pay_premium_annually"
            ServiceLevel.PRO -> "click_pay_professional_annually"
            else -> ""
        }
        val category = "cashier"
        if (!TextUtils.isEmpty(event)) {
            Tracker.trackEvent(category, event, "android", null)
        }
    }

    /**
     * Closes the order-query dialog and shows the failure result dialog. Errors that PayTabFactory
     * reports as ignorable return early and leave the dialog open.
     */
    override fun onPaymentError(error: String?) {
        if (PayTabFactory.isIgnorableError(error)) {
            return
        }
        betterRemoveDialog(2)
        val builder = PayStatusDialogInfo.Builder()
        builder.setTitle(getString(R.string.upgrade_account))
        builder.setSubtitle(getString(R.string.yx_payment_failed))
        builder.setStatusText(getString(R.string.yx_payment_failed))
        builder.setHint(getString(R.string.please_try_again_later))
        val info = builder.build()
        CommonPayResultDialog.show(
                supportFragmentManager,
                info,
                null
        )
    }

    /**
     * Each call schedules one pollStatus call, 1000 ms later, and counts it. Once 10 polls have
     * been counted, the next call resets the counter, closes dialog 2 and shows the failure dialog
     * instead of polling.
     */
    override fun pollPaymentStatus() {
        // 最多轮询 10 次，超过后提示支付失败
        if (this.pollCount >= 10) {
            // Resetting here lets a later payment start again with a full set of 10 polls.
            pollCount = 0
            betterRemoveDialog(2)
            val builder = PayStatusDialogInfo.Builder()
            builder.setTitle(getString(R.string.upgrade_account))
            builder.setSubtitle(getString(R.string.yx_payment_failed))
            builder.setStatusText(getString(R.string.yx_payment_failed))
            builder.setHint(getString(R.string.please_try_again_later))
            val info = builder.build()
            CommonPayResultDialog.show(
                    supportFragmentManager,
                    info,
                    null
            )
            return
        }

        // The counter is increased inside the delayed block, so it counts polls that actually ran.
        mHandler.postDelayed({
            PaymentManager.getInstance().pollStatus(offerCode)
            pollCount++
        }, 1000)
    }

    /**
     * Sets the checkbox label from recurringDescriptionRes, which is the Alipay recurring
     * description unless it is changed.
     */
    fun updateRecurringText() {
        val recurringText = resources.getString(recurringDescriptionRes)
        recurringCheckBox.setText(recurringText)
    }

    /**
     * Sets the toolbar background colour, title text and a white-tinted back icon; the icon runs
     * onBackPressed.
     */
    override fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.payment_toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.payment_toolbar_title)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(Color.parseColor("#FF4E28"))
        toolbarTitle.setTextColor(resources.getColor(R.color.white))
        toolbarTitle.setText(R.string.res_pack)
        val toolbarNavIcon = toolbar.navigationIcon
        // The drawable is tinted in place and then set again, so the toolbar shows the tinted
        // icon.
        ColorUtil.tintDrawable(
                toolbarNavIcon,
                resources.getColor(R.color.white),
                false
        )
        toolbar.navigationIcon = toolbarNavIcon
    }

    /**
     * Two result paths. Request 1006 with PAY_RESULT_CODE triggers a status poll. Request 1 with
     * RESULT_OK starts order payment with the ORDER_NUMBER extra; any other result for request 1
     * just closes the order-query dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == PAY_RESULT_CODE && requestCode == 1006) {
            PaymentManager.getInstance()
                    .pollStatus(offerCode)
        } else if (requestCode == 1) {
            // A null intent gives a null order number, which is passed on to createOrder
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                startPaymentFlow(intent?.getStringExtra("ORDER_NUMBER"))
            } else {
                betterRemoveDialog(2)
            }
        }
    }

    /**
     * The user cancelled in the payment SDK, so the progress dialog is removed and a cancellation
     * toast is shown.
     */
    override fun onCancel() {
        betterRemoveDialog(2)
        ToastUtils.makeToast(R.string.yx_payment_cancelled, 1).show()
    }

    /**
     * Handles the pay button, the agreement link and the two SKU cards; the cards are registered
     * in onCreate with this activity as listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Shows dialog 2 before the purchase request. The SKU code is picked by recurring and
            // year choice, and tierData's redemption code goes along when tierData is loaded.
            R.id.payment_button -> {
                betterShowDialog(2)
                PaymentManager.getInstance().purchaseSku(
                        skuData.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                        offerCode,
                        tierData?.redemptionCode,
                        null,
                        null,
                        PurchaseCallback(this)
                )
            }
            // Opens the commercial terms page with an ACTION_VIEW intent, which on Android is
            // usually handled by a browser.
            R.id.payment_recurring_agreement -> {
                startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.company.example/legal/commercial_terms.php")
                ))
            }
            // Mirror of selectYearPlan for the month card, including clearing the activated state
            // for Premium and sending the tier-specific monthly event.
            R.id.sku_by_month -> {
                when (upgradeTier) {
                    ServiceLevel.PREMIUM -> {
                        monthSkuView.isSelected = true
                        monthSkuView.isActivated = false
                        yearSkuView.isSelected = false
                        yearSkuView.isActivated = false
                    }
                    ServiceLevel.PLUS -> {
                        monthSkuView.isSelected = true
                        yearSkuView.isSelected = false
                    }
                    ServiceLevel.PRO -> {
                        monthSkuView.isSelected = true
                        yearSkuView.isSelected = false
                    }
                    else -> {
                    }
                }
                refreshPriceViews()
                val event = when (upgradeTier) {
                    ServiceLevel.PLUS -> "click_pay_plus_monthly"
                    ServiceLevel.PREMIUM -> "click_pay_premium_monthly"
                    ServiceLevel.PRO -> "click_pay_professional_monthly"
                    else -> ""
                }
                val category = "cashier"

                if (!TextUtils.isEmpty(event)) {
                    Tracker.trackEvent(category, event, "android", null)
                }
                // The balance cost line is updated after the redraw, using the new SKU selection.
                updateBalanceCost()
            }
            // Year selection is shared with the code path in selectYearPlan; the balance cost line
            // is then refreshed the same way as for the month card.
            R.id.sku_by_year -> {
                selectYearPlan()
                updateBalanceCost()
            }
        }
    }

    /**
     * View binding has to finish before the request is sent, because the response path ends up
     * redrawing these views. Loading dialog 1 stays up until that path removes it; cancelling it
     * finishes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.res_pack_payment_layout)
        initToolbar()

        errorViewStub = findViewById(R.id.payment_error_view_stub)
        unsupportedViewStub = findViewById(R.id.payment_unsupported_view_stub)

        yearSkuView = findViewById(R.id.sku_by_year)
        yearSkuLayout = findViewById(R.id.sku_by_year_layout)
        needPayLayout = findViewById(R.id.payment_need_pay_layout)
        // The year SKU is the default selection before any data arrives.
        yearSkuView.isSelected = true
        monthSkuView = findViewById(R.id.sku_by_month)
        monthSkuLayout = findViewById(R.id.sku_by_month_layout)
        yearSkuView.setOnClickListener(this)
        monthSkuView.setOnClickListener(this)

        monthSkuView.setBackgroundResource(R.drawable.res_pack_payment_price_selection_selector)
        yearSkuView.setBackgroundResource(R.drawable.res_pack_payment_price_selection_selector)
        monthlyPriceYearText = findViewById(R.id.monthly_price_year)
        monthNumberYearText = findViewById(R.id.month_number_year)
        monthlyPriceMonthText = findViewById(R.id.monthly_price_month)
        monthNumberMonthText = findViewById(R.id.month_number_month)

        finalOrderText = findViewById(R.id.payment_final_order)
        finalOrderExplainText = findViewById(R.id.payment_final_order_explain)
        payButton = findViewById(R.id.payment_button)
        payButton.setOnClickListener(this)
        yearDiscountText = findViewById(R.id.payment_year_discount)
        monthDiscountText = findViewById(R.id.payment_month_discount)
        finalTipText = findViewById(R.id.payment_final_tip)
        noNeedPayTipText = findViewById(R.id.payment_no_need_pay_tip)

        recurringCheckBox = findViewById(R.id.payment_recurring_checkbox)
        recurringCheckBox.setOnCheckedChangeListener(RecurringCheckedListener(this))

        monthlyPriceYearText.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        monthNumberYearText.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        monthlyPriceMonthText.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        monthNumberMonthText.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        finalOrderText.setTextColor(resources.getColor(R.color.payment_wechat_color))
        finalOrderExplainText.setTextColor(resources.getColor(R.color.payment_wechat_color))
        payButton.setBackgroundColor(Color.parseColor("#FF4E28"))
        payButton.setTextColor(resources.getColor(R.color.white))

        findViewById<View>(R.id.payment_recurring_agreement).setOnClickListener(this)

        alipayRadio = findViewById(R.id.payment_cb_alipay)
        alipayRadio.setOnCheckedChangeListener(AlipayCheckedListener(this))

        wechatRadio = findViewById(R.id.payment_cb_wechat)
        // The WeChat radio is hidden here, so only Alipay and balance can be chosen on screen.
        wechatRadio.visibility = View.GONE

        // 人民币余额支付选择框
        balanceRadio = findViewById(R.id.payment_cb_balance)
        // The balance option and its text are made visible here, and updateBalanceAvailability
        // enables or disables them later.
        balanceRadio.visibility = View.VISIBLE
        balanceRadio.setOnCheckedChangeListener(BalanceCheckedListener(this))
        balanceText = findViewById(R.id.balance)
        balanceText.visibility = View.VISIBLE
        val neBalance = WalletManager.getInstance().formattedNonITunesBalance
        // The balance label is filled only when a formatted balance exists and balanceInfo is
        // loaded. Otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(neBalance) && WalletManager.getInstance().balanceInfo != null) balanceText.text =
                neBalance + " " + getString(R.string.ever_coin)
        balanceCostText = findViewById(R.id.balance_cost)
        balanceDescText = findViewById(R.id.balance_desc)
        // Dialog 1 is the loading dialog built in onCreateDialog; cancelling it finishes the
        // activity.
        betterShowDialog(1)

        val authToken = ServiceLocator.accountManager().account.info().authToken
        // PROMO_CODE is sent only as a request parameter, while OFFER_CODE is kept in offerCode
        // for the later order, purchase and poll calls.
        val promoCode = intent.getStringExtra("PROMO_CODE")
        offerCode = intent.getStringExtra("OFFER_CODE")
        LoadMaterialMembershipDataRequest().clientType = ClientType.ANDROID
        // The membership request carries the account auth token as a header along with client and
        // platform parameters. promoCode is added only when non-empty.
        val request = HttpClient.getInstance().newRequest()
        request.addHeader("auth", authToken)
        request.addParam("clientType", "ANDRIOD")
        request.addParam("platform", "PLATFORM_UN_ITUNES")
        if (!TextUtils.isEmpty(promoCode)) {
            request.addParam(
                    "promoCode",
                    promoCode
            )
        }
        // The endpoint is built from the account's service URL; MembershipDataHandler receives the
        // response together with this activity.
        request.url = account.info().serviceUrl + "/third/wallet/balances/v1/membership"
        request.execute(MembershipDataHandler(this))
        // Registering here routes the PaymentManager callbacks (errors, polls, cancel, success) to
        // this activity.
        PaymentManager.getInstance().addPaymentListener(this)
        Tracker.trackEvent(
            "upgrade_peanuts",
            "saw_tierselection_peanuts",
            "",
            null
        )
    }

    /**
     * Id 1 is the loading dialog: cancelling it finishes the activity. Id 2 is the order-query
     * dialog: it can be cancelled but has no cancel listener, so cancelling only dismisses it. Any
     * other id goes to the superclass.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        return when (id) {
            1 -> {
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage(getString(R.string.loading))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(true)
                progressDialog.setCanceledOnTouchOutside(false)
                // Without loaded data the screen has nothing to show, so backing out of the
                // loading dialog closes the activity.
                progressDialog.setOnCancelListener {
                    finish()
                }
                progressDialog
            }
            // Shown around order, purchase and polling work and removed by betterRemoveDialog(2)
            // in the callbacks.
            2 -> {
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage(getString(R.string.order_query_tip))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(true)
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog
            }
            else -> super.onCreateDialog(id)
        }
    }

    /**
     * Only calls through to the superclass; the listener added in onCreate is not removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Closes dialog 2, tracks the success and shows the result dialog with default info. The
     * result is delivered only when that dialog's callback runs.
     */
    override fun onUpgradeSuccess(order: Order) {
        betterRemoveDialog(2)
        Tracker.trackEvent(
            "upgrade_peanuts",
            "upgrade_success_peanuts",
            "",
            null
        )
        // The callback sets RESULT_OK with PAYMENT_STATE 0 for the calling activity and then
        // finishes this one.
        CommonPayResultDialog.showWithCallback(
            supportFragmentManager,
            PayStatusDialogInfo.Builder().build()
        ) {
            setResult(
                Activity.RESULT_OK, Intent().apply {
                    putExtra(
                        "PAYMENT_STATE",
                        0
                    )
                }
            )
            finish()
        }
    }

    companion object {
        /**
         * Compared with resultCode for request 1006 in onActivityResult.
         */
        const val PAY_RESULT_CODE = 0

        /**
         * Fills both period labels from skuData for the current billing mode and payment way. When
         * a label is empty, the twelve-month or one-month string is used; non-empty labels go
         * through Html.fromHtml because they may carry markup.
         */
        @JvmStatic
        fun updatePeriodCounts(activity: ResPackPaymentActivity) {
            val monthLabel = activity.skuData.geSkuPeriodCount(
                    activity.recurringCheckBox.isChecked, activity.selectedPaymentWay(), true
            )
            if (!TextUtils.isEmpty(monthLabel)) {
                activity.monthNumberYearText.text = Html.fromHtml(monthLabel)
            } else {
                activity.monthNumberYearText.text =
                        activity.getString(R.string.yx_payment_twelve_month)
            }
            val monthMonthLabel = activity.skuData.geSkuPeriodCount(
                    activity.recurringCheckBox.isChecked, activity.selectedPaymentWay(), false
            )
            if (!TextUtils.isEmpty(monthMonthLabel)) {
                activity.monthNumberMonthText.text = Html.fromHtml(monthMonthLabel)
            } else {
                activity.monthNumberMonthText.text =
                        activity.getString(R.string.yx_payment_one_month)
            }
        }

        /**
         * Returns when errorViewStub has no parent. Otherwise it inflates the unsupported layout
         * and wires its back view to a BackClickListener holding the activity.
         */
        @JvmStatic
        fun showUnsupportedView(activity: ResPackPaymentActivity) {
            activity.errorViewStub?.parent ?: return
            activity.unsupportedViewStub.inflate()
                    .findViewById<View>(R.id.back)
                    .setOnClickListener(BackClickListener(activity))
        }

        /**
         * Inflates the error layout once and hides its close button, divider and refresh button.
         */
        @JvmStatic
        fun showErrorView(activity: ResPackPaymentActivity) {
            // ViewStub.inflate removes the stub from its parent and throws if called again. A null
            // parent therefore means the error view is already showing, and the call returns.
            if (activity.errorViewStub?.parent == null) return
            val errorView = activity.errorViewStub.inflate()
            val closeBtn = errorView.findViewById<View>(R.id.close_btn)
            closeBtn.visibility = View.GONE
            val divider = errorView.findViewById<View>(R.id.divider)
            divider.visibility = View.GONE
            val refreshBtn = errorView.findViewById<View>(R.id.refresh)
            refreshBtn.visibility = View.GONE
        }
    }

    /**
     * Returns false for the base-class pin-lock check.
     */
    override fun isPinLockable(): Boolean {
        return false
    }
}
