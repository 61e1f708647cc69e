/*
 * Runs a subscription checkout screen. It reads a target service level, SKU pricing data and tier
 * data from the fragment arguments. The user then picks yearly or monthly, one-time or recurring,
 * WeChat Pay or Alipay, and optional bundled products, and the screen shows prices and explanation
 * text for that combination. Every selection change goes through refreshBundleProducts, which
 * rebuilds selectedProductCodes, and then through refreshPriceDisplay, which reads those codes, so
 * that order must be kept. pay() passes the chosen SKU code and product codes to PaymentManager
 * with paymentCallback, which reports failures, retries, polling and success back to this screen.
 */
package com.evernote.payment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import account.AccountLabels
import channel.ChannelHelper as ChannelUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.TransitionOptions
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.new_tier.CreditAmount
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.ui.new_tier.TierData
import com.evernote.util.ConfigUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import component.ComponentRegistry
import app.config.ConfigManager
import image.PictureRequestListener
import tiers.ServiceLevel
import app.util.AppUtils
import java.math.BigDecimal
import java.text.DecimalFormat

class NewPaymentFragment : EvernoteFragment() {

    private lateinit var skuByYearLayout: View
    private lateinit var skuByMonthLayout: View
    private lateinit var needPayLayout: View
    private lateinit var yearDiscountText: TextView
    private lateinit var monthDiscountText: TextView
    private lateinit var recurringCheckBox: CheckBox
    /**
     * Built in onCreateView once the views are bound; the fragment's initSelection is then run
     * through presenter.fragment.
     */
    internal lateinit var presenter: NewPaymentPresenter
    private lateinit var serviceLevel: ServiceLevel
    /**
     * Pricing, incentive and bundle data for the target level, read from the "paymentData"
     * argument. Many methods dereference it with !!, so onCreateView finishes the host before
     * binding anything when it is null.
     */
    internal var serviceLevelSkuData: ServiceLevelSkuData? = null
    /**
     * Read from the "tierData" argument; supplies creditPlan and daysLeft, which are used only
     * when a Premium account picks the yearly Pro SKU.
     */
    private var tierData: TierData? = null
    private lateinit var monthlyPriceYearText: TextView
    private lateinit var monthlyPriceMonthText: TextView
    private lateinit var finalOrderText: TextView
    private lateinit var finalOrderExplainText: TextView
    private lateinit var finalTipText: TextView
    private lateinit var noNeedPayTipText: TextView
    private lateinit var alipayRadio: RadioButton
    internal lateinit var wechatRadio: RadioButton
    private lateinit var monthNumberYearText: TextView
    private lateinit var monthNumberMonthText: TextView
    private lateinit var productBundleContainer: LinearLayout
    private lateinit var paymentButton: Button
    private lateinit var unsupportContainer: LinearLayout
    /**
     * Shared Glide request for every bundle item icon. onCreateView builds it before its first
     * refreshBundleProducts call.
     */
    private lateinit var imageRequest: RequestBuilder<PictureDrawable>
    private lateinit var rootView: View
    /**
     * Looked up in the host activity's layout. After the first inflation the stub has no parent,
     * so errorView keeps the inflated view and later errors reuse it.
     */
    private var errorViewStub: ViewStub? = null
    private var errorView: View? = null
    /**
     * yearSkuView.isSelected is the single record of the year versus month choice; every SKU,
     * price and bundle lookup reads it.
     */
    private lateinit var yearSkuView: View
    private lateinit var monthSkuView: View

    /**
     * Formats resource strings with named placeholders ("N", "T", "P", "M", "L") for the
     * description text built in refreshPriceDisplay.
     */
    internal val pluralsFormatter: PluralFormatter =
        ComponentRegistry.getComponent(Evernote.getAppContext(), PluralsFormatterType::class.java).pluralFormatter()

    /**
     * Resets the poll counter and shows dialog 828, which onPayResult, onPaySuccess and
     * onPayCancel each remove. It then picks one of four PaymentManager calls from the wallet
     * radio and the recurring checkbox. The SKU code comes from the recurring flag and the
     * selected period, and the bundled products go as one comma-joined string.
     */
    private fun pay() {
        pollCount = 0
        mActivity.betterShowDialog(828)
        if (wechatRadio.isChecked) {
            if (recurringCheckBox.isChecked) {
                // Only the WeChat recurring route computes the real price, so its fourth argument
                // says whether that price equals zero; the other three routes always pass true.
                val realPrice = serviceLevelSkuData?.getSkuRealPrice(recurringCheckBox.isChecked, yearSkuView.isSelected, getPaymentWay())
                PaymentManager.getInstance(account.info())
                    .payWeChatRecurring(
                        mActivity, serviceLevelSkuData?.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected), getSelectedProductCodes(), realPrice == 0, paymentCallback
                    )
            } else {
                PaymentManager.getInstance(account.info()).payWeChatOneTime(
                    mActivity,
                    serviceLevelSkuData?.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    getSelectedProductCodes(),
                    true,
                    paymentCallback
                )
            }
        } else {
            if (recurringCheckBox.isChecked) {
                PaymentManager.getInstance(account.info()).payAliPayRecurring(
                    mActivity,
                    serviceLevelSkuData?.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    getSelectedProductCodes(),
                    true,
                    paymentCallback
                )
            } else {
                PaymentManager.getInstance(account.info()).payAliPayOneTime(
                    mActivity,
                    serviceLevelSkuData?.getSkuCode(recurringCheckBox.isChecked, yearSkuView.isSelected),
                    getSelectedProductCodes(),
                    true,
                    paymentCallback
                )
            }
        }

        // The click is tracked only after the payment request is issued, and only for the three
        // listed levels; any other level sends no event.
        when (serviceLevel) {
            ServiceLevel.PLUS -> Tracker.trackEvent("TSD", "click_pay_plus", "android", null)
            ServiceLevel.PREMIUM -> Tracker.trackEvent("TSD", "click_pay_premium", "android", null)
            ServiceLevel.PRO -> Tracker.trackEvent("TSD", "click_pay_professional", "android", null)
            else -> {

            }
        }
    }

    /**
     * Any level other than the three listed falls back to the Plus name.
     */
    private fun getServiceLevelName(level: ServiceLevel): String {
        return when (level) {
            ServiceLevel.PLUS -> getString(R.string.plus)
            ServiceLevel.PREMIUM -> getString(R.string.premium)
            ServiceLevel.PRO -> getString(R.string.pro)
            else -> getString(R.string.plus)
        }
    }

    //PREMIUM升级PRO的年度套餐，且 creditPlan 为 1
    private val isPremiumUpgradeWithCredit: Boolean
        get() {
            // Also requires the yearly SKU to be selected. It returns false when tierData is null,
            // even for the Premium-to-Pro yearly case.
            if (account.info().serviceLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO && yearSkuView.isSelected) {
                tierData?.let {
                    if (it.creditPlan == 1) {
                        return true
                    }
                }
            }
            return false
        }

    //PREMIUM升级PRO的年度套餐
    private val isPremiumToProYearly: Boolean
        get() = (account.info().serviceLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO && yearSkuView.isSelected)

    /**
     * For Premium it also clears the activated state on both SKU views; Plus and Pro change only
     * the selected state. Other levels change nothing and, because their event name is empty, send
     * no cashier event.
     */
    private fun selectMonthly() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSkuView.isSelected = true
            monthSkuView.isActivated = false
            yearSkuView.isSelected = false
            yearSkuView.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthSkuView.isSelected = true
            yearSkuView.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthSkuView.isSelected = true
            yearSkuView.isSelected = false
        }
        val event = when (serviceLevel) {
            ServiceLevel.PLUS -> "click_pay_plus_monthly"
            ServiceLevel.PREMIUM -> "click_pay_premium_monthly"
            ServiceLevel.PRO -> "click_pay_professional_monthly"
            else -> ""
        }
        if (!TextUtils.isEmpty(event)) {
            Tracker.trackEvent("cashier", event, "android", null)
        }
    }

    /**
     * Read only by resetRecurringText. refreshPriceDisplay sets the checkbox label directly from
     * the current wallet instead.
     */
    private var recurringDescriptionRes = R.string.yx_alipay_recurring_description

    /**
     * Returns UNKNOWN only when neither radio is checked; the SKU, price and incentive lookups all
     * receive this value.
     */
    private fun getPaymentWay(): PaymentWay {
        return when {
            wechatRadio.isChecked -> PaymentWay.WX_PAY
            alipayRadio.isChecked -> PaymentWay.ALI_PAY
            else -> PaymentWay.UNKNOWN
        }
    }

    /**
     * Ordered codes of the bundled products that are currently checked. refreshBundleProducts
     * rebuilds the list and the checkbox listeners keep it current; pay() and the bundle price
     * text read it.
     */
    private val selectedProductCodes: MutableList<String> = mutableListOf()
    /**
     * Keeps the user's last check state per product code across rebuilds, so a product toggled
     * under the yearly SKU stays toggled after switching to monthly. Products missing from the map
     * use their own selected flag.
     */
    private val productCheckedStates: MutableMap<String, Boolean?> = hashMapOf()

    /**
     * Joins the codes with commas: ["a", "b"] first gives "a,b," and deleting the last character
     * leaves "a,b". The empty check returns "" before deleteCharAt could run on an empty builder.
     */
    private fun getSelectedProductCodes(): String {
        if (selectedProductCodes.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        for (code in selectedProductCodes) {
            sb.append(code)
            sb.append(',')
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * Fills finalOrderExplainText, the line under the total that shows how it was reached. This
     * applies only to the yearly SKU; for monthly the line is hidden. The credit plan picks the
     * format, and plan values other than 1, 2 and 3 leave the line as it was.
     */
    private fun updateFinalPriceText(
        model: IncentiveListModel?, oldPriceYearly: String?, paymentWay: PaymentWay, perPriceMonthly: String?, perPriceMonthlyDeduct: String?,
        deductPrice: String?, isYearSku: Boolean
    ) {
        var perPriceMonthly = perPriceMonthly
        if (isYearSku) {
            // model must be non-null whenever isYearSku is true, because of the !! here.
            val discount = model!!.getDiscountedValue(paymentWay)
            // Only the Premium-to-Pro yearly case uses the tier's creditPlan; every other
            // combination is handled as plan 3.
            val creditPlan = if (isPremiumToProYearly) {
                tierData!!.creditPlan
            } else {
                3
            }
            when (creditPlan) {
                1 -> {
                    finalOrderExplainText.setTextColor(Color.parseColor("#E76D00"))
                    var info = getString(R.string.yx_payment_final_price_explanation, tierData!!.daysLeft)
                    // A discount below 10 is appended as a percentage. For example, "8.5" becomes
                    // 85.0 and BigDecimal("85.0").stripTrailingZeros() prints "85", giving " *
                    // 85%". "9" becomes BigDecimal("90.0"), which strips to 9E+1, and
                    // toPlainString restores "90".
                    if (!TextUtils.isEmpty(discount) && discount!!.toFloat() < 10) {
                        val multiplierValue = BigDecimal((discount.toFloat() * 10.0f).toString()).stripTrailingZeros()
                        info += " * " + multiplierValue.toPlainString() + "%"
                    }
                    finalOrderExplainText.text = info
                    finalOrderExplainText.visibility = View.VISIBLE
                }
                3 -> {
                    // Prefers the incentive per-month price over the plain yearly per-month price.
                    // If both are empty, it returns and leaves the explanation line in its
                    // previous state.
                    if (!TextUtils.isEmpty(perPriceMonthlyDeduct)) {
                        perPriceMonthly = perPriceMonthlyDeduct
                    }
                    if (TextUtils.isEmpty(perPriceMonthly)) {
                        return
                    }
                    finalOrderExplainText.visibility = View.VISIBLE
                    val bonusText = model.getBonusPeriodDesc(paymentWay)
                    // Builds text such as per-month price + " * " + the twelve-month string, or
                    // the bonus period text when there is one. It then adds "- " and the credit
                    // deduction when present, and finally the description of the selected bundled
                    // products.
                    var explanation = perPriceMonthly + " * " + (if (TextUtils.isEmpty(bonusText)) getString(R.string.yx_payment_twelve_month) else bonusText)
                    if (!TextUtils.isEmpty(deductPrice)) {
                        explanation += "- " + deductPrice
                    }
                    explanation +=
                        serviceLevelSkuData!!.getSelectedBundleProductsDesc(isRecurring, getPaymentWay(), yearSkuView.isSelected, selectedProductCodes)
                    finalOrderExplainText.text = explanation
                }
                2 -> {
                    if (!TextUtils.isEmpty(discount)) {
                        // An unparseable discount returns at once and leaves the line's visibility
                        // untouched.
                        var discountFloat: Float? = 0F
                        try {
                            discountFloat = discount!!.toFloat()
                        } catch (e: NumberFormatException) {
                            return
                        }
                        // Only a discount strictly between 0 and 10 is shown. For example, old
                        // price "￥300" with discount "7.5" gives "(￥300 * 75%)"; a discount of 0,
                        // 10 or more hides the line.
                        if (0 < discountFloat!! && discountFloat < 10) {
                            val multiplierValue = BigDecimal((discountFloat * 10.0f).toString()).stripTrailingZeros()
                            val info: String = "($oldPriceYearly * ${multiplierValue.toPlainString()}%)"
                            finalOrderExplainText.text = info
                            finalOrderExplainText.visibility = View.VISIBLE
                        } else {
                            finalOrderExplainText.visibility = View.GONE
                        }
                    } else {
                        finalOrderExplainText.visibility = View.GONE
                    }
                }
            }
        } else {
            // The monthly SKU never shows an explanation line.
            finalOrderExplainText.visibility = View.GONE
        }
    }

    /**
     * Removes every item view and clears selectedProductCodes, then rebuilds the bundle list for
     * the current recurring flag, wallet and period. When no bundle data exists, the container is
     * hidden and the selected list stays empty, so pay() sends "".
     */
    fun refreshBundleProducts() {
        productBundleContainer.removeAllViews()
        selectedProductCodes.clear()
        val productData = serviceLevelSkuData!!.getBundledProducts(
            isRecurring,
            getPaymentWay(),
            yearSkuView.isSelected
        )
        if (productData == null) {
            productBundleContainer.visibility = View.GONE
            return
        } else {
            productBundleContainer.visibility = View.VISIBLE
        }
        // A header is added only when both the title and the promotion name are non-empty; the
        // name is parsed as HTML. The header is 34dp high, with 12dp side margins and 5dp below.
        if (!TextUtils.isEmpty(productData.promotionTitle) && !TextUtils.isEmpty(productData.promotionName)) {
            val titleLayout =
                LayoutInflater.from(context).inflate(R.layout.product_bundle_title_layout, null)
            (titleLayout.findViewById<View>(R.id.promotion_title) as TextView).text = productData.promotionTitle
            (titleLayout.findViewById<View>(R.id.promotion_name) as TextView).text =
                HtmlCompat.fromHtml(productData.promotionName!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(requireContext(), 34f)
            )
            lp.leftMargin = AppUtils.dpToPx(requireContext(), 12f)
            lp.rightMargin = lp.leftMargin
            lp.bottomMargin = AppUtils.dpToPx(requireContext(), 5f)
            productBundleContainer.addView(titleLayout, lp)
        }

        if (!productData?.products.isNullOrEmpty()) {
            for (product in productData?.products!!) {
                val itemView = LayoutInflater.from(context).inflate(R.layout.product_bundle_item_layout, null)
                val itemCheckBox = itemView.findViewById<View>(R.id.bundle_item_check_box) as CheckBox

                // A stored state wins over the product's default. A stored null leaves the box
                // unchecked and the code unselected.
                if (product?.let { productCheckedStates.containsKey(it.productCode) }!!) {
                    val state = product?.let { productCheckedStates[it.productCode] }
                    if (state == null) {
                        itemCheckBox.isChecked = false
                    } else {
                        itemCheckBox.isChecked = state
                        if (state) {
                            selectedProductCodes.add(product.productCode!!)
                        }
                    }
                } else {
                    if (product.selected) {
                        selectedProductCodes.add(product.productCode!!)
                    }
                    itemCheckBox.isChecked = product.selected
                }
                // Forwards a tap anywhere on the row to the checkbox, so the whole row toggles it.
                itemView.setOnClickListener { itemCheckBox.performClick() }
                // Attached after the initial isChecked is set, so restoring the state above does
                // not fire it. Each change records the new state, adds the code without duplicates
                // or removes it, then redraws the prices.
                itemCheckBox.setOnCheckedChangeListener { v, isChecked ->
                    productCheckedStates[product.productCode!!] = isChecked
                    if (isChecked) {
                        if (!selectedProductCodes.contains(product.productCode!!)) {
                            selectedProductCodes.add(product.productCode!!)
                        }
                    } else {
                        selectedProductCodes.remove(product.productCode!!)
                    }
                    // Calls only refreshPriceDisplay, so toggling one product does not rebuild the
                    // list it belongs to.
                    refreshPriceDisplay()
                }
                val itemTitle = itemView.findViewById<View>(R.id.bundle_item_title) as TextView
                val itemAgreement = itemView.findViewById<View>(R.id.bundle_item_agreement) as TextView
                val itemLogo = itemView.findViewById<View>(R.id.bundle_item_logo) as ImageView

                itemTitle.text = HtmlCompat.fromHtml(product?.promotionName.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                val agreementHighlight = getString(R.string.product_bundle_agreement_highlight)
                val agreementText = getString(R.string.product_bundle_purchasing_agreement)
                val text = SpannableStringBuilder(agreementText)
                // agreementHighlight must occur inside agreementText. Its index bounds both spans,
                // which colour the same range and make it clickable.
                val agreementStart = agreementText.indexOf(agreementHighlight)
                text.setSpan(
                    ForegroundColorSpan(Color.parseColor("#3B99FC")), agreementStart, agreementStart + agreementHighlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Without LinkMovementMethod, the ClickableSpan below would not receive taps.
                itemAgreement.movementMethod = LinkMovementMethod.getInstance()
                text.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // Opens the product's own agreement URL in WebActivity.
                            startActivity(WebActivity.createIntent(context, Uri.parse(product?.agreementUrl)))
                        }
                    }, agreementStart, agreementStart + agreementHighlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemAgreement.text = text
                // The icon loads through the shared Glide request with its cross-fade and
                // listener.
                imageRequest
                    .load(Uri.parse(product?.iconUrl))
                    .into(itemLogo)

                // Each item is 42dp high, with 10dp side margins and 5dp above and below.
                val lp2 = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(requireContext(), 42f)
                )
                lp2.leftMargin = AppUtils.dpToPx(requireContext(), 10f)
                lp2.rightMargin = lp2.leftMargin
                lp2.topMargin = AppUtils.dpToPx(requireContext(), 5f)
                lp2.bottomMargin = lp2.topMargin
                productBundleContainer.addView(itemView, lp2)
            }
        }
    }

    /**
     * Recomputes every price view from the recurring flag, the wallet, the selected period and
     * selectedProductCodes. The two branches are identical except that one reads the recurring SKU
     * data and the other the one-time data. The final block builds the description and switches
     * between the pay and no-pay layouts.
     */
    fun refreshPriceDisplay() {
        // The checkbox label follows the checked wallet each time prices are redrawn.
        recurringCheckBox.setText(if (wechatRadio.isChecked) R.string.yx_wechat_pay_recurring_description else R.string.yx_alipay_recurring_description)
        if (recurringCheckBox.isChecked) {
            // Each period's layout is shown only when the SKU data enables that period in the
            // current mode.
            skuByMonthLayout.visibility = if (serviceLevelSkuData?.isRecurringMonthSkuEnable == true) View.VISIBLE else View.GONE
            skuByYearLayout.visibility = if (serviceLevelSkuData?.isRecurringYearSkuEnable == true) View.VISIBLE else View.GONE
        } else {
            skuByMonthLayout.visibility = if (serviceLevelSkuData?.isOneTimeMonthSkuEnable == true) View.VISIBLE else View.GONE
            skuByYearLayout.visibility = if (serviceLevelSkuData?.isOneTimeYearSkuEnable == true) View.VISIBLE else View.GONE
        }
        if (recurringCheckBox.isChecked) {
            val yearData = serviceLevelSkuData?.recurringYearSkuIncentiveData
            val monthData = serviceLevelSkuData?.recurringMonthSkuIncentiveData
            val yearPrice = serviceLevelSkuData?.recurringYearSkuRealPrice
            val monthPrice = serviceLevelSkuData?.recurringMonthSkuRealPrice
            val yearOldPrice = serviceLevelSkuData?.recurringYearSkuPrice
            val yearOldPerPrice = serviceLevelSkuData?.recurringYearSkuPriceAsMonthly
            val monthOldPrice = serviceLevelSkuData?.recurringMonthSkuPrice
            updatePromotion(yearData, getPaymentWay(), yearDiscountText)
            updatePromotion(monthData, getPaymentWay(), monthDiscountText)
            updatePerMonthPrice(yearData, yearOldPerPrice, getPaymentWay(), monthlyPriceYearText, true)
            updatePerMonthPrice(monthData, monthOldPrice, getPaymentWay(), monthlyPriceMonthText, false)
            // The promotion and per-month texts are updated for both periods, but only the
            // selected period's real price reaches finalOrderText.
            updateRealPrice(if (yearSkuView.isSelected) yearPrice else monthPrice, getPaymentWay(), finalOrderText)
            // The yearly per-month price is passed whatever the selection, because
            // updateFinalPriceText uses it only when the yearly SKU is selected.
            updateFinalPriceText(
                if (yearSkuView.isSelected) yearData else monthData, if (yearSkuView.isSelected) yearOldPrice else monthOldPrice, getPaymentWay(),
                yearOldPerPrice, serviceLevelSkuData?.getRecurringYearSkuIncentivePriceAsMonthly(getPaymentWay()),
                serviceLevelSkuData!!.getCreditAmount(yearSkuView.isSelected, isRecurring, getPaymentWay()), yearSkuView.isSelected
            )
        } else {
            val yearData = serviceLevelSkuData?.oneTimeYearSkuIncentiveData
            val monthData = serviceLevelSkuData?.oneTimeMonthSkuIncentiveData
            val yearPrice = serviceLevelSkuData?.oneTimeYearSkuRealPrice
            val monthPrice = serviceLevelSkuData?.oneTimeMonthSkuRealPrice
            val yearOldPrice = serviceLevelSkuData?.oneTimeYearSkuPrice
            val yearOldPerPrice = serviceLevelSkuData?.oneTimeYearSkuPriceAsMonthly
            val monthOldPrice = serviceLevelSkuData?.oneTimeMonthSkuPrice
            updatePromotion(yearData, getPaymentWay(), yearDiscountText)
            updatePromotion(monthData, getPaymentWay(), monthDiscountText)
            updatePerMonthPrice(yearData, yearOldPerPrice, getPaymentWay(), monthlyPriceYearText, true)
            updatePerMonthPrice(monthData, monthOldPrice, getPaymentWay(), monthlyPriceMonthText, false)
            updateRealPrice(if (yearSkuView.isSelected) yearPrice else monthPrice, getPaymentWay(), finalOrderText)
            updateFinalPriceText(
                if (yearSkuView.isSelected) yearData else monthData, if (yearSkuView.isSelected) yearOldPrice else monthOldPrice, getPaymentWay(),
                yearOldPerPrice, serviceLevelSkuData?.getOneTimeYearSkuIncentivePriceAsMonthly(getPaymentWay()),
                serviceLevelSkuData!!.getCreditAmount(yearSkuView.isSelected, isRecurring, getPaymentWay()), yearSkuView.isSelected
            )
        }

        // Built below and shown in whichever tip view is visible at the end; it stays empty when
        // tierData is null.
        var descRes = ""
        tierData?.let {
            // This return sits inside an inline let, so it leaves refreshPriceDisplay itself. When
            // the period SKU or its incentive data is missing, the pay/no-pay switch at the end is
            // skipped and keeps its previous state.
            val skuData = serviceLevelSkuData?.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected) ?: return
            val wayStr = resources.getString(if (getPaymentWay() == PaymentWay.WX_PAY) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
            val priceStr = serviceLevelSkuData?.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected)?.price
            val incentiveData = serviceLevelSkuData?.getIncentiveData(recurringCheckBox.isChecked, yearSkuView.isSelected) ?: return
            val incentiveModel = incentiveData.findIncentiveModelByPaymentWay(getPaymentWay())
            val isBonus = incentiveData.isIncentiveTypeBonus(incentiveModel)
            var date = serviceLevelSkuData!!.getProperRenewalDate(skuData, getPaymentWay())
            // For bonus incentives the renewal date is wrapped in a green font tag; the string is
            // later parsed as HTML.
            if (isBonus) {
                date = "<font color='#2DBE60'>$date</font>"
            }
            // Uses the same rule as updateFinalPriceText: the tier's plan applies only to the
            // Premium-to-Pro yearly case, and otherwise plan 3 is used.
            val creditPlan = if (isPremiumToProYearly) {
                tierData!!.creditPlan
            } else {
                3
            }
            when (creditPlan) {
                3 -> {
                    var creditString = ""
                    val creditAmount: CreditAmount? = skuData.creditAmount
                    // A credit string exists only when the SKU's credit amount reports a credit
                    // for the current wallet; the boolean passed is true for WeChat.
                    if (creditAmount != null && creditAmount.isCredited(wechatRadio.isChecked)) {
                        creditString = creditAmount.getCreadit(wechatRadio.isChecked)
                    }
                    // With no credit, a recurring purchase picks one of four templates by period
                    // and by whether a discount applies, filling N with the price, T with the date
                    // and P with the wallet name. A one-time purchase uses a fixed string.
                    if (TextUtils.isEmpty(creditString)) {
                        descRes = if (recurringCheckBox.isChecked) {
                            pluralsFormatter.format(
                                when {
                                    yearSkuView.isSelected -> when {
                                        serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, getPaymentWay()) == true ->
                                            R.string.yx_payment_recurring_yearly_description
                                        else -> R.string.yx_payment_recurring_yearly_nodiscount_description
                                    }
                                    else -> when {
                                        serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, getPaymentWay()) == true ->
                                            R.string.yx_payment_recurring_monthly_description
                                        else -> R.string.yx_payment_recurring_monthly_nodiscount_description
                                    }
                                }, "N", priceStr, "T", date, "P", wayStr
                            )
                        } else {
                            getString(R.string.yx_payment_no_recurring_description)
                        }
                    } else {
                        // With a credit, the real price of the exact selected combination decides
                        // the template. A price of zero or below picks the no-pay wording. M is
                        // days left, N the credit, L the account's current level and T the target
                        // level.
                        val skuPrice = when {
                            yearSkuView.isSelected -> when {
                                recurringCheckBox.isChecked -> serviceLevelSkuData!!.recurringYearSkuRealPrice
                                else -> serviceLevelSkuData!!.oneTimeYearSkuRealPrice
                            }
                            else -> when {
                                recurringCheckBox.isChecked -> serviceLevelSkuData!!.recurringMonthSkuRealPrice
                                else -> serviceLevelSkuData!!.oneTimeMonthSkuRealPrice
                            }
                        }
                        descRes = when {
                            skuPrice != null && skuPrice.getPriceByPaymentWay(getPaymentWay()) <= 0 ->
                                (pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description,
                                    "M", tierData!!.daysLeft.toString(),
                                    "N", creditString,
                                    "L", getServiceLevelName(account.info().serviceLevel),
                                    "T", getServiceLevelName(serviceLevel)))

                            else ->
                                (pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_description,
                                    "M", tierData!!.daysLeft.toString(),
                                    "N", creditString,
                                    "L", getServiceLevelName(account.info().serviceLevel),
                                    "T", getServiceLevelName(serviceLevel)))
                        }
                        // Recurring purchases append the period and discount sentence after the
                        // credit text; one-time purchases append nothing.
                        if (recurringCheckBox.isChecked) {
                            descRes += when {
                                yearSkuView.isSelected -> when {
                                    serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, getPaymentWay()) == true ->
                                        pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_yearly_description, "N", priceStr, "T", date, "P", wayStr)
                                    else -> pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description, "N", priceStr, "T", date, "P", wayStr)
                                }
                                else -> when {
                                    serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, getPaymentWay()) == true ->
                                        pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_monthly_description, "N", priceStr, "T", date, "P", wayStr)
                                    else -> pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description, "N", priceStr, "T", date, "P", wayStr)
                                }
                            }
                        }
                    }
                }
                2 -> {
                    // The upgrade sentence is added only when the account's level differs from the
                    // target level. The recurring or one-time sentence is always appended.
                    if (account.info().serviceLevel != serviceLevel) {
                        descRes = pluralsFormatter.format(
                            R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                            "L", getServiceLevelName(account.info().serviceLevel),
                            "M", tierData!!.daysLeft.toString(), "T", getServiceLevelName(serviceLevel)
                        )
                    }
                    if (recurringCheckBox.isChecked) {
                        descRes += when {
                            yearSkuView.isSelected -> when {
                                serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, getPaymentWay()) == true ->
                                    pluralsFormatter.format(R.string.yx_payment_recurring_yearly_description, "N", priceStr, "T", date, "P", wayStr)
                                else -> pluralsFormatter.format(R.string.yx_payment_recurring_yearly_nodiscount_description, "N", priceStr, "T", date, "P", wayStr)
                            }
                            else -> when {
                                serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, getPaymentWay()) == true ->
                                    pluralsFormatter.format(R.string.yx_payment_recurring_monthly_description, "N", priceStr, "T", date, "P", wayStr)
                                else -> pluralsFormatter.format(R.string.yx_payment_recurring_monthly_nodiscount_description, "N", priceStr, "T", date, "P", wayStr)
                            }
                        }
                    } else {
                        descRes += getString(R.string.yx_payment_no_recurring_description)
                    }
                }
                1 -> {
                    // Plan 1 also turns both tip views orange. Otherwise it follows plan 2 but
                    // uses the pay variant of the upgrade sentence.
                    finalTipText.setTextColor(Color.parseColor("#E76D00"))
                    noNeedPayTipText.setTextColor(Color.parseColor("#E76D00"))
                    if (account.info().serviceLevel != serviceLevel) {
                        descRes = pluralsFormatter.format(
                            R.string.yx_payment_upgrade_with_credit_pay_description_new,
                            "L", getServiceLevelName(account.info().serviceLevel),
                            "M", tierData!!.daysLeft.toString(), "T", getServiceLevelName(serviceLevel)
                        )
                    }
                    if (recurringCheckBox.isChecked) {
                        descRes += when {
                            yearSkuView.isSelected -> when {
                                serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, true, getPaymentWay()) == true ->
                                    pluralsFormatter.format(R.string.yx_payment_recurring_yearly_description, "N", priceStr, "T", date, "P", wayStr)
                                else -> pluralsFormatter.format(R.string.yx_payment_recurring_yearly_nodiscount_description, "N", priceStr, "T", date, "P", wayStr)
                            }
                            else -> when {
                                serviceLevelSkuData?.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked, false, getPaymentWay()) == true ->
                                    pluralsFormatter.format(R.string.yx_payment_recurring_monthly_description, "N", priceStr, "T", date, "P", wayStr)
                                else -> pluralsFormatter.format(R.string.yx_payment_recurring_monthly_nodiscount_description, "N", priceStr, "T", date, "P", wayStr)
                            }
                        }
                    } else {
                        descRes += getString(R.string.yx_payment_no_recurring_description)
                    }

                }
            }
        }

        // A hidden total (real price zero or missing) or an empty total switches to the no-pay
        // layout, which shows descRes in its own tip view with the no-payment button label.
        // Otherwise the pay layout shows it under the total.
        if (finalOrderText.visibility == View.GONE || TextUtils.isEmpty(finalOrderText.text)) {
            needPayLayout.visibility = View.GONE
            noNeedPayTipText.visibility = View.VISIBLE
            noNeedPayTipText.text = HtmlCompat.fromHtml(descRes, HtmlCompat.FROM_HTML_MODE_LEGACY)
            paymentButton.setText(R.string.yx_confirm_no_payment)
        } else {
            needPayLayout.visibility = View.VISIBLE
            noNeedPayTipText.visibility = View.GONE
            finalTipText.text = HtmlCompat.fromHtml(descRes, HtmlCompat.FROM_HTML_MODE_LEGACY)
            paymentButton.setText(R.string.yx_confirm_payment)
        }
    }

    /**
     * In the Premium-to-Pro yearly case with credit plan 1, the discount is skipped for the yearly
     * card. Otherwise the discounted monthly price wins and the old per-month price is the
     * fallback. If the model is missing, or credit plan 1 applies, and the old price is empty, the
     * text is left unchanged.
     */
    private fun updatePerMonthPrice(model: IncentiveListModel?, oldPerMonthPrice: String?, paymentWay: PaymentWay, textView: TextView, yearly: Boolean) {
        val isUpgradeWithCredit = if (yearly) {
            isPremiumUpgradeWithCredit
        } else {
            false
        }
        var perMonthPrice: String? = null
        if (model != null && !isUpgradeWithCredit) {
            perMonthPrice = model.getDiscountedPriceAsMonthly(model.findIncentiveModelByPaymentWay(paymentWay))
            if (!TextUtils.isEmpty(perMonthPrice)) {
                textView.text = perMonthPrice + getString(R.string.suffix_per_month)
            } else {
                textView.text = ""
            }
        }
        if (!TextUtils.isEmpty(oldPerMonthPrice) && TextUtils.isEmpty(perMonthPrice)) {
            textView.text = oldPerMonthPrice + getString(R.string.suffix_per_month)
        }
    }

    /**
     * Returns without change when the selected combination has no incentive data. A non-zero price
     * is shown as "￥" + price / 100 with two decimals, e.g. 12800 gives "￥128.00". A per-year or
     * per-month suffix follows, omitted for a credit upgrade or a bonus incentive, and then the
     * bundle price description.
     */
    private fun updateRealPrice(skuPrice: SkuRealPrice?, paymentWay: PaymentWay, textView: TextView) {
        val model = serviceLevelSkuData?.getIncentiveData(recurringCheckBox.isChecked, yearSkuView.isSelected)
        if (model == null) return
        val isBonus = model.isIncentiveTypeBonus(model.findIncentiveModelByPaymentWay(paymentWay))
        val isUpgradeWithCredit = (isPremiumUpgradeWithCredit || isBonus)
        if (skuPrice != null && skuPrice.getPriceByPaymentWay(paymentWay) != 0) {
            textView.visibility = View.VISIBLE
            val df = DecimalFormat("0.00")
            textView.text = "￥${df.format(skuPrice.getPriceByPaymentWay(paymentWay) * 1.0f / 100)}${if (isUpgradeWithCredit) "" else getString(
                if (yearSkuView.isSelected) R.string.suffix_per_year else R.string.suffix_per_month)}" +
                serviceLevelSkuData!!.getSelectedBundleProductsPriceDesc(
                    isRecurring,
                    getPaymentWay(),
                    yearSkuView.isSelected,
                    selectedProductCodes
                )
        } else {
            // Hiding the view here is what refreshPriceDisplay reads as "no payment needed".
            textView.visibility = View.GONE
        }
    }

    /**
     * Hides the badge when there is no model or when the promotion name for this wallet is empty.
     */
    private fun updatePromotion(model: IncentiveListModel?, paymentWay: PaymentWay, textView: TextView) {
        model?.let {
            val desc = model.getPromotionName(paymentWay)
            if (!TextUtils.isEmpty(desc)) {
                textView.visibility = View.VISIBLE
                textView.text = desc
            } else {
                textView.visibility = View.GONE
            }
        } ?: run {
            textView.visibility = View.GONE
        }
    }

    /**
     * Mirrors selectMonthly for the yearly card, including the Premium-only reset of the activated
     * state and the per-level cashier event.
     */
    private fun selectAnnually() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            yearSkuView.isSelected = true
            yearSkuView.isActivated = false
            monthSkuView.isSelected = false
            monthSkuView.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearSkuView.isSelected = true
            monthSkuView.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearSkuView.isSelected = true
            monthSkuView.isSelected = false
        }
        val event = when (serviceLevel) {
            ServiceLevel.PLUS -> "click_pay_plus_annually"
            ServiceLevel.PREMIUM -> "click_pay_premium_annually"
            ServiceLevel.PRO -> "click_pay_professional_annually"
            else -> ""
        }
        if (!TextUtils.isEmpty(event)) {
            Tracker.trackEvent("cashier", event, "android", null)
        }
    }

    /**
     * Reads the checkbox directly, so bundle lookups, price lookups and paymentCallback.onPoll
     * always see its current state.
     */
    val isRecurring: Boolean
        get() = recurringCheckBox.isChecked

    /**
     * Resets the checkbox label to recurringDescriptionRes, whatever wallet is checked.
     */
    fun resetRecurringText() {
        val desc = resources.getString(recurringDescriptionRes)
        recurringCheckBox.text = desc
    }

    /**
     * Sets the starting recurring state, wallet and period, then renders them. It runs once, at
     * the end of onCreateView, after all views and listeners are bound. The !! calls require
     * serviceLevelSkuData to be non-null.
     */
    fun initSelection() {
        recurringCheckBox.isEnabled = true

        // Recurring starts checked only when isRecurringEnabled is false and some recurring SKU
        // exists. The box is locked when the other mode has no SKU at all; e.g. with only a
        // recurring yearly SKU, it is checked and disabled.
        if (isRecurringEnabled.not() && (serviceLevelSkuData?.isRecurringMonthSkuEnable!! || serviceLevelSkuData?.isRecurringYearSkuEnable!!)) {
            recurringCheckBox.isChecked = true
            if (!serviceLevelSkuData?.isOneTimeMonthSkuEnable!! && !serviceLevelSkuData?.isOneTimeYearSkuEnable!!) {
                recurringCheckBox.isEnabled = false
            }
        } else {
            recurringCheckBox.isChecked = false
            if (!serviceLevelSkuData?.isRecurringMonthSkuEnable!! && !serviceLevelSkuData?.isRecurringYearSkuEnable!!) {
                recurringCheckBox.isEnabled = false
            }
        }
        // A "prefer_payment_method" value of 2 checks WeChat; any other value, including the
        // default 1, checks Alipay.
        if (ConfigManager.getInstance().getConfig("prefer_payment_method", 1) == 2) {
            wechatRadio.isChecked = true
            alipayRadio.isChecked = false
        } else {
            wechatRadio.isChecked = false
            alipayRadio.isChecked = true
        }

        val arguments = arguments
        // Only an exact "paymentMethod" argument match starts on the monthly card and rebuilds the
        // bundles. The yearly default redraws prices only and keeps the bundle list built in
        // onCreateView.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("paymentMethod")) && "paymentIntentExtraMontyly" == arguments.getString("paymentMethod")) {
            selectMonthly()
            refreshBundleProducts()
            refreshPriceDisplay()
        } else {
            //default 选择按年
            selectAnnually()
            refreshPriceDisplay()
        }
    }

    /**
     * Dispatches taps from the SKU cards, the pay button, the agreement link and the unsupported
     * panel's back button.
     */
    override fun onClick(view: View) {
        when (view?.id) {
            R.id.payment_button -> {
                pay()
            }
            R.id.payment_recurring_agreement -> {
                // Opens the commercial terms page in whatever app handles ACTION_VIEW.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/legal/commercial_terms.php"))
                startActivity(intent)
            }
            // Selects the period first, then rebuilds the bundles, which depend on it, then
            // redraws prices, which read the rebuilt codes.
            R.id.sku_by_year -> {
                selectAnnually()
                refreshBundleProducts()
                refreshPriceDisplay()
            }
            R.id.sku_by_month -> {
                selectMonthly()
                refreshBundleProducts()
                refreshPriceDisplay()
            }
            // The back button on the unsupported panel closes the whole activity.
            R.id.payment_unsupport_back -> {
                finishActivity()
            }
        }
    }

    /**
     * Inflates the layout, reads the arguments, binds views and listeners, applies per-level
     * colours, then renders and runs initSelection.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false)

        val bundle = arguments!!
        bundle.getString("paymentOfferCode")
        serviceLevel = bundle.getSerializable("servicelevel") as ServiceLevel
        serviceLevelSkuData = bundle.getParcelable("paymentData")
        tierData = bundle.getParcelable("tierData")
        // sku 数据获取或者 parse 失败的情况
        if (serviceLevelSkuData == null || tierData == null) {
            // With missing SKU or tier data, the host is finished and the bare layout is returned.
            // The lateinit views stay unbound and initSelection is never reached.
            if (getHostActivity() != null) {
                getHostActivity().finish()
            }
            return rootView
        }
        // The stub is looked up in the host activity, not in rootView. If it is absent, the error
        // codes in paymentCallback have no view to show.
        errorViewStub = getHostActivity().findViewById<View>(R.id.payment_error_view_stub) as ViewStub?
        yearSkuView = rootView.findViewById(R.id.sku_by_year)
        skuByYearLayout = rootView.findViewById(R.id.sku_by_year_layout)
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout)
        // Preselects the yearly card before any listener is attached; selectAnnually repeats this
        // later.
        yearSkuView.isSelected = true

        monthSkuView = rootView.findViewById(R.id.sku_by_month)
        skuByMonthLayout = rootView.findViewById(R.id.sku_by_month_layout)
        yearSkuView.setOnClickListener(this)
        monthSkuView.setOnClickListener(this)

        // Each level gets its own selector background on both cards; other levels keep the layout
        // default.
        if (serviceLevel == ServiceLevel.PLUS) {
            monthSkuView.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
            yearSkuView.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSkuView.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
            yearSkuView.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthSkuView.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
            yearSkuView.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
        }
        yearDiscountText = rootView.findViewById<View>(R.id.payment_year_discount) as TextView
        monthDiscountText = rootView.findViewById<View>(R.id.payment_month_discount) as TextView
        monthlyPriceYearText = rootView.findViewById<View>(R.id.monthly_price_year) as TextView
        monthNumberYearText = rootView.findViewById<View>(R.id.month_number_year) as TextView
        monthlyPriceMonthText = rootView.findViewById<View>(R.id.monthly_price_month) as TextView
        monthNumberMonthText = rootView.findViewById<View>(R.id.month_number_month) as TextView
        finalOrderText = rootView.findViewById<View>(R.id.payment_final_order) as TextView
        finalOrderExplainText = rootView.findViewById<View>(R.id.payment_final_order_explain) as TextView
        paymentButton = rootView.findViewById<View>(R.id.payment_button) as Button
        paymentButton.setOnClickListener(this)

        finalTipText = rootView.findViewById<View>(R.id.payment_final_tip) as TextView
        noNeedPayTipText = rootView.findViewById<View>(R.id.payment_no_need_pay_tip) as TextView
        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox)
        // The checkbox and radio listeners receive this fragment. They are attached before
        // initSelection changes those states, so those changes reach them.
        recurringCheckBox.setOnCheckedChangeListener(RecurringCheckListener(this))
        val recurringView = rootView.findViewById<View>(R.id.payment_recurring_layout) as ConstraintLayout
        val recurringCheckBoxCover = rootView.findViewById<View>(R.id.payment_recurring_checkbox_cover)
        // The cover over the recurring checkbox has its own click listener, separate from the
        // checkbox itself.
        recurringCheckBoxCover.setOnClickListener(UnsupportedTipClickListener(this))
        val paymentView = rootView.findViewById<View>(R.id.payment_container) as RelativeLayout
        unsupportContainer = rootView.findViewById<View>(R.id.payment_unsupport_container) as LinearLayout
        val unsupportButton = rootView.findViewById<View>(R.id.payment_unsupport_back) as Button
        unsupportButton.setOnClickListener(this)
        val unsupportDesc = rootView.findViewById<View>(R.id.payment_unsupport_desc) as TextView
        // Non-selectable SKU data shows the unsupported panel, whose back button finishes the
        // activity.
        if (!serviceLevelSkuData!!.selectable) {
            unsupportContainer.visibility = View.VISIBLE
        }

        // Tints the price texts and buttons per level; other levels keep the layout colours.
        if (serviceLevel == ServiceLevel.PLUS) {
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity, R.color.payment_plus_text_color, monthlyPriceYearText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthNumberYearText)
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthlyPriceMonthText)
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthNumberMonthText)
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, finalOrderText)
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.payment_plus_text_color, finalOrderExplainText)
            AccountLabels.applyColor(
                mActivity,
                R.color.payment_plus_title_color,
                paymentButton
            )
            AccountLabels.applyColor(
                mActivity,
                R.color.payment_plus_title_color,
                unsupportButton
            )
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_premium_text_color,
                monthlyPriceYearText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_premium_text_color,
                monthNumberYearText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_premium_text_color,
                monthlyPriceMonthText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_premium_text_color,
                monthNumberMonthText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_premium_text_color,
                finalOrderText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_premium_text_color,
                finalOrderExplainText
            )
            AccountLabels.applyColor(
                mActivity,
                R.color.payment_premium_title_color,
                paymentButton
            )
            AccountLabels.applyColor(
                mActivity,
                R.color.payment_premium_title_color,
                unsupportButton
            )
        } else if (serviceLevel == ServiceLevel.PRO) {
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_pro_text_color,
                monthlyPriceYearText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_pro_text_color,
                monthNumberYearText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_pro_text_color,
                monthlyPriceMonthText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_pro_text_color,
                monthNumberMonthText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_wechat_color,
                finalOrderText
            )
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(
                mActivity,
                R.color.payment_pro_explain_color,
                finalOrderExplainText
            )
            // Pro also sets the pay button's text colour directly, before the label colour is
            // applied.
            paymentButton.setTextColor(mActivity.resources.getColor(R.color.pro_light_gold))
            AccountLabels.applyColor(
                mActivity,
                R.color.payment_pro_text_color,
                paymentButton
            )
            AccountLabels.applyColor(
                mActivity,
                R.color.payment_pro_text_color,
                unsupportButton
            )
        }

        val agreementButton = rootView.findViewById<View>(R.id.payment_recurring_agreement)
        agreementButton.setOnClickListener(this)
        alipayRadio = rootView.findViewById<View>(R.id.payment_cb_alipay) as RadioButton
        wechatRadio = rootView.findViewById<View>(R.id.payment_cb_wechat) as RadioButton

        alipayRadio.setOnCheckedChangeListener(AliPayCheckListener(this))
        wechatRadio.setOnCheckedChangeListener(WeChatCheckListener(this))

        productBundleContainer = rootView.findViewById<View>(R.id.product_bundle_container) as LinearLayout
        // Decodes icons as PictureDrawable with a cross-fade transition and
        // PictureRequestListener. It must be built before refreshBundleProducts loads any icon.
        val pictureRequest: RequestBuilder<PictureDrawable> = Glide.with(this).`as`(PictureDrawable::class.java)
        val transitionOptions: TransitionOptions<com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions, Drawable> = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions()
        transitionOptions.transition(com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().build())
        imageRequest = pictureRequest.transition(transitionOptions).listener(PictureRequestListener())
        // First render: bundles, then the yearly selection, then prices. initSelection repeats
        // this below with the final recurring and wallet state.
        refreshBundleProducts()
        selectAnnually()
        refreshPriceDisplay()
        //payment init
        presenter = NewPaymentPresenter(this)
        ComponentRegistry.getComponent(this, PluralsFormatterType::class.java).pluralFormatter()
        // Runs last, so all views, listeners and the Glide request already exist.
        presenter.fragment.initSelection()
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String? {
        return null
    }

    /**
     * pay() sets it to 0 and onPoll caps it.
     */
    private var pollCount = 0

    /**
     * Receives payment results from PaymentManager. Failures, cancel and success each dismiss
     * dialog 828; failures and success also post a PaymentResultEvent on RxBus.
     */
    private val paymentCallback = object : PayCallback {
        override fun onPoll() {
            // Once the count passes 20, calls are ignored, so each pay() allows at most 21
            // increments. Only a recurring WeChat payment actually queries the order.
            if (pollCount > 20) {
                return
            }
            pollCount += 1
            when {
                getPaymentWay() == PaymentWay.WX_PAY && isRecurring -> {
                    PaymentManager.getInstance(account.info()).pollWeChatOrder()
                }
                else ->  {

                }
            }
        }

        override fun onPayResult(code: String, message: String) {
            // The failure event is posted before any code-specific handling.
            val event = PaymentResultEvent(false, code, message)
            bus.RxBus.getDefault().post(event)
            // Codes 1001, 1005 and 6001 show their own toasts, and 1001 also tracks an event. 1006
            // and 1007 show the error view; any other code shows the generic failure toast.
            if (code == "1001") {
                ToastUtils.showWithGravity(R.string.yx_payment_wechat_not_installed, Toast.LENGTH_LONG, 0)
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
            } else if (code == "1005") {
                ToastUtils.showLong(R.string.yx_payment_alipay_not_installed)
            } else if (code == "6001") {
                ToastUtils.showWithGravity(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0)
            } else if (code == "1006") {
                // Runs on the UI thread. The stub is inflated only while it still has a parent, so
                // the second error reuses errorView.
                getHostActivity()?.runOnUiThread {
                    if (errorViewStub != null && errorViewStub?.parent != null) {
                        errorView = errorViewStub?.inflate()
                    }
                    errorView?.let {
                        it.visibility = View.VISIBLE
                        it.findViewById<View>(R.id.close_btn).setOnClickListener {
                            getHostActivity().finish()
                        }
                        it.findViewById<View>(R.id.refresh).setOnClickListener {
                            errorView?.visibility = View.GONE
                            // Retry hides the error view and runs the whole pay() again with the
                            // current selections, which resets the poll count and shows the dialog
                            // again.
                            pay()
                        }
                    }
                }
            } else if (code == "1007") {
                getHostActivity()?.runOnUiThread {
                    if (errorViewStub != null && errorViewStub?.parent != null) {
                        errorView = errorViewStub?.inflate()
                    }
                    errorView?.let {
                        it.visibility = View.VISIBLE
                        it.findViewById<View>(R.id.close_btn).setOnClickListener {
                            getHostActivity().finish()
                        }
                        it.findViewById<View>(R.id.refresh).setOnClickListener {
                            errorView?.visibility = View.GONE
                            // For this code, retry queries the existing order on the checked
                            // wallet instead of paying again.
                            when {
                                alipayRadio.isChecked -> PaymentManager.getInstance(account.info()).queryAliPayOrder()
                                else -> PaymentManager.getInstance(account.info()).queryWeChatOrder()
                            }
                        }
                    }
                }
            } else {
                ToastUtils.showWithGravity(R.string.yx_payment_failed, Toast.LENGTH_LONG, 0)
            }
            // Reached for every failure code, including the error-view ones, so the dialog never
            // stays up after a failure.
            mActivity.betterRemoveDialog(828)
        }

        override fun onPaySuccess(result: OrderResult2) {
            // Requires the host to be NewPaymentActivity; the cast throws otherwise.
            val ac = mActivity as NewPaymentActivity
            val level = serviceLevel
            // The finish fragment is shown only while the activity is not finishing.
            // commitAllowingStateLoss lets the replace go through even after state is saved.
            if (!ac.isFinishing) {
                val fragment: Fragment = PaymentFinishFragment()
                val arguments = Bundle()

                arguments.putSerializable("SERVICE_LEVEL", level)
                arguments.putString("ORDER_NUMBER", result.orderId)
                // Uses the Chinese name when a name exists and the locale is Chinese. Otherwise it
                // uses the English name, which is null when there is no name.
                if (result.name != null && ConfigUtil.isChineseLocale(ac.resources.configuration.locale)) {
                    arguments.putString("COMBO_NAME", result.name!!.cn)
                } else {
                    arguments.putString("COMBO_NAME", result.name?.en)
                }

                result.period
                arguments.putString("COMBO_PRICE", result.orderDebit)
                arguments.putString("TOTAL_PRICE", result.orderTotal)
                arguments.putBoolean("RECURRING", result.isRecurring)
                fragment.arguments = arguments
                val fm = ac.supportFragmentManager
                fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
            }

            // Runs even when the activity is finishing, so the dialog is removed and the success
            // event posted either way.
            mActivity.betterRemoveDialog(828)
            val event = PaymentResultEvent(true, null, null)
            bus.RxBus.getDefault().post(event)
        }

        // Cancellation shows the same toast as failure code 6001 but posts no event.
        override fun onPayCancel() {
            ToastUtils.showWithGravity(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0)
            mActivity.betterRemoveDialog(828)
        }
    }

    companion object {

        /**
         * Parses the "recurring_config" JSON with Gson. It returns true only when enable is set,
         * versionCode equals 1482 and the channel list contains this app's channel, with
         * "No_Channel" as the fallback. An empty config returns false.
         */
        @JvmStatic
        val isRecurringEnabled: Boolean
            get() {
                val configString = ConfigManager.getInstance().getConfig("recurring_config", "")
                val config: RecurringConfig? = when {
                !TextUtils.isEmpty(configString) -> {
                    Gson().fromJson(configString, RecurringConfig::class.java)
                }
                else -> null
            }
                if (config != null && config.enable) {
                    val channels = config.channels
                    return config.versionCode == 1482L && channels != null && channels.contains(ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel"))
                }
                return false
            }

        /**
         * Fills both month-count labels, parsed as HTML, from the SKU data for the current
         * recurring flag and wallet. The yearly card falls back to the twelve-month string and the
         * monthly card to the one-month string. The fragment's views and serviceLevelSkuData must
         * already be set.
         */
        @JvmStatic
        fun updatePeriodCounts(fragment: NewPaymentFragment) {
            var timeText = fragment.serviceLevelSkuData!!.geSkuPeriodCount(fragment.recurringCheckBox.isChecked, fragment.getPaymentWay(), true)
            if (!TextUtils.isEmpty(timeText)) {
                fragment.monthNumberYearText.text = HtmlCompat.fromHtml(timeText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                fragment.monthNumberYearText.text = fragment.getString(R.string.yx_payment_twelve_month)
            }
            timeText = fragment.serviceLevelSkuData!!.geSkuPeriodCount(fragment.recurringCheckBox.isChecked, fragment.getPaymentWay(), false)
            if (!TextUtils.isEmpty(timeText)) {
                fragment.monthNumberMonthText.text = HtmlCompat.fromHtml(timeText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                fragment.monthNumberMonthText.text = fragment.getString(R.string.yx_payment_one_month)
            }
        }

    }
}
