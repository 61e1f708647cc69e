/*
 * Runs one tab of the multi-tab payment screen: the views are bound in onViewCreated, then init
 * wires a single listener so every change to the auto-renew box or a payment way rebinds the page
 * through the subclass's bindPaymentInfo. A tap on the pay button chains two wallet calls, placing
 * an order for the chosen SKU and then asking for its pay info, and the order's pay type picks
 * which payment app or balance call is started. The loading dialog opened when paying is closed
 * here only on failure or when the view is destroyed. Subclasses supply the data class, colours,
 * selector and display loading.
 */
package com.evernote.paymentNew.PayTab.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.wallet.PaymentManager
import com.obnevio.wallet.WalletManager2
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.reply.model.PayInfo
import org.json.JSONException
import org.json.JSONObject
import payment.PayChannel
import java.text.DecimalFormat

/**
 * One tab of the payment screen: the yearly and monthly SKU, auto-renew, the payment way and the
 * final price, filled by the subclass from its [BasePaymentInfo]. The payment itself goes through
 * the wallet: an order is placed for the chosen SKU and paid through the chosen channel; how it
 * ended comes back to the subclass's wallet callback.
 */
abstract class BasePaymentFragment : EvernoteFragment() {

    /** Null until the display data is loaded. */
    var paymentInfo: BasePaymentInfo? = null

    /**
     * All these views are looked up in onViewCreated, so touching any of them before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var container: ViewGroup
    protected lateinit var yearSkuButton: RadioButton
    protected lateinit var monthSkuButton: RadioButton
    protected lateinit var recurringCheck: CheckBox
    protected lateinit var payOptionsRow: View
    protected lateinit var aliPayCheck: RadioButton
    protected lateinit var wxPayCheck: RadioButton
    protected lateinit var balancePayCheck: RadioButton
    protected lateinit var tipsText: TextView
    private lateinit var yearPriceText: TextView
    private lateinit var monthPriceText: TextView
    private lateinit var yearCountText: TextView
    private lateinit var monthCountText: TextView
    private lateinit var yearPromotionText: TextView
    private lateinit var monthPromotionText: TextView
    private lateinit var balancePriceText: TextView
    private lateinit var finalOrderText: TextView
    private lateinit var finalOrderExplainText: TextView
    private lateinit var proBannerText: TextView
    private lateinit var payButton: TextView

    /** The WeChat way, as the tabs that preselect it name it. */
    protected val wechatPayButton: RadioButton get() = wxPayCheck

    /** The auto-renew box, as the tabs that read it name it. */
    protected val autoRenewButton: CheckBox get() = recurringCheck

    /**
     * Empty when the fragment has no arguments or the key is absent.
     */
    protected val productId: String get() = arguments?.getString("key_product_id", "") ?: ""

    /** The class the tab's display data is parsed into. */
    abstract fun getPaymentInfoClass(): Class<out BasePaymentInfo>?

    /** Requests the display data; the answer goes to the subclass's loaded/failed handlers. */
    protected open fun loadDisplayData() {}

    /**
     * By default only the display data is requested; a tab overrides this to load more before or
     * after it.
     */
    protected open fun loadPaymentData() {
        loadDisplayData()
    }

    abstract fun getPriceSelectorDrawable(): Int

    /**
     * The accent and button colours fall back to this one, so overriding it alone recolours all
     * three; init paints the pay button with getButtonColor.
     */
    open fun getPrimaryColor(): Int = android.graphics.Color.parseColor("#00A82D")
    open fun getAccentColor(): Int = getPrimaryColor()
    open fun getButtonColor(): Int = getPrimaryColor()
    open fun getTextColor(): Int = android.graphics.Color.WHITE

    open fun showNetError() {}

    /** Fills the views from [paymentInfo]. */
    open fun bindPaymentInfo() {}

    fun isYearly(): Boolean = recurringCheck.isChecked

    fun isAutoRenew(): Boolean = recurringCheck.isChecked

    /** True when the yearly SKU is chosen. */
    fun getProductType(): Boolean = yearSkuButton.isChecked

    fun getSelectedSku(): Boolean = yearSkuButton.isChecked

    /**
     * Order of checks decides ties: WeChat wins over balance, and anything else, including no way
     * checked at all, counts as Alipay.
     */
    fun getPaymentWay(): PaymentWay = when {
        wxPayCheck.isChecked -> PaymentWay.WX_PAY
        balancePayCheck.isChecked -> PaymentWay.BALANCE_PAY
        else -> PaymentWay.ALI_PAY
    }

    /**
     * An empty string stands in when the account has no token.
     */
    fun getAuthToken(): String = account.info().authToken ?: ""

    /** The wallet channel for the chosen way, recurring or not. */
    open fun getPayType(): Int = if (isAutoRenew()) {
        when (getPaymentWay()) {
            PaymentWay.WX_PAY -> PayChannel.WXPAY_APP_RECURRING
            PaymentWay.BALANCE_PAY -> PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN
            else -> PayChannel.ALIPAY_APP_RECURRING
        }
    } else {
        when (getPaymentWay()) {
            PaymentWay.WX_PAY -> PayChannel.WXPAY_APP
            PaymentWay.BALANCE_PAY -> PayChannel.BALANCE_NON_ITUNES
            else -> PayChannel.ALIPAY_APP
        }
    }.payType()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_tab_fragment, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById(R.id.payment_container)
        yearSkuButton = view.findViewById(R.id.sku_by_year)
        monthSkuButton = view.findViewById(R.id.sku_by_month)
        recurringCheck = view.findViewById(R.id.payment_recurring_checkbox)
        payOptionsRow = view.findViewById(R.id.payment_options_row)
        aliPayCheck = view.findViewById(R.id.payment_cb_alipay)
        wxPayCheck = view.findViewById(R.id.payment_cb_wechat)
        balancePayCheck = view.findViewById(R.id.payment_cb_balance)
        tipsText = view.findViewById(R.id.payment_final_tip)
        yearPriceText = view.findViewById(R.id.monthly_price_year)
        monthPriceText = view.findViewById(R.id.monthly_price_month)
        yearCountText = view.findViewById(R.id.month_number_year)
        monthCountText = view.findViewById(R.id.month_number_month)
        yearPromotionText = view.findViewById(R.id.payment_year_discount)
        monthPromotionText = view.findViewById(R.id.payment_month_discount)
        balancePriceText = view.findViewById(R.id.balance_cost)
        finalOrderText = view.findViewById(R.id.payment_final_order)
        finalOrderExplainText = view.findViewById(R.id.payment_final_order_explain)
        proBannerText = view.findViewById(R.id.payment_pro_banner)
        payButton = view.findViewById(R.id.payment_button)
        // Called last so that every view above is bound before listeners and the subclass's
        // defaults touch them.
        init()
    }

    /** Sets the listeners and the selector; tabs add their own defaults after calling this. */
    protected open fun init() {
        yearSkuButton.setBackgroundResource(getPriceSelectorDrawable())
        monthSkuButton.setBackgroundResource(getPriceSelectorDrawable())
        payButton.setBackgroundColor(getButtonColor())
        for (view in listOf(yearSkuButton, monthSkuButton, payButton)) {
            // The clicks land in this fragment's onClick below.
            view.setOnClickListener(this)
        }
        // Fires on uncheck as well as on check; onRecurringChanged gets the button so a tab can
        // tell which box changed before the page is rebound.
        val rebind = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onRecurringChanged(buttonView, isChecked)
            bindPaymentInfo()
        }
        for (button in listOf<CompoundButton>(recurringCheck, aliPayCheck, wxPayCheck, balancePayCheck)) {
            button.setOnCheckedChangeListener(rebind)
        }
    }

    override fun onClick(v: View) {
        // The base fragment handles the click first.
        super.onClick(v)
        when (v.id) {
            // The widget has already checked the tapped SKU button, so only the other one needs
            // clearing.
            R.id.sku_by_year, R.id.sku_by_month -> {
                // The two SKUs are one choice: checking one unchecks the other.
                (if (v === yearSkuButton) monthSkuButton else yearSkuButton).isChecked = false
                bindPaymentInfo()
            }
            R.id.payment_button -> startPayment()
        }
    }

    protected open fun onRecurringChanged(buttonView: CompoundButton, isChecked: Boolean) {}

    /** Places the order for the chosen SKU, then pays it through the chosen channel. */
    protected open fun startPayment() {
        // With no display data loaded yet, the tap does nothing and no dialog is shown.
        val info = paymentInfo ?: return
        // The failure paths below and releasePayment close this dialog; on success it is left for
        // the subclass's wallet callback.
        betterShowDialog(getDialogId())
        // Empty when absent; the same code goes to payOrder so the pay request names the offer the
        // order was placed under.
        val offerCode = arguments?.getString("key_offer_code", "") ?: ""
        // Step one of two: the order is placed here, and only its number, once created, is used to
        // ask for pay info in payOrder.
        PaymentManager.getInstance().purchaseSku(info.skuCode(getProductType(), isYearly()), offerCode,
            info.redemptionCode(), arguments?.getString("key_promo_code", ""), null,
            object : WalletManager2.OrderCallback {
                override fun onOrderCreated(result: OrderResult) {
                    payOrder(result.order?.orderNumber, offerCode)
                }

                override fun onOrderFailed() {
                    betterRemoveDialog(getDialogId())
                    handleSpecialPayError()
                }
            })
    }

    private fun payOrder(orderNumber: String?, offerCode: String) {
        // The pay type is read from the boxes at this moment, after the order was placed.
        PaymentManager.getInstance().createOrder(orderNumber, offerCode, getPayType(), object : PaymentManager.OrderCallback {
            override fun onOrderCreated(orderWithPayInfo: OrderWithPayInfo) {
                // With the host activity gone, no payment app is started.
                val activity = getHostActivity() ?: return
                try {
                    // The branch follows the pay type the order reports back; the WeChat kinds get
                    // a PayInfo parsed with Gson, the Alipay kinds a JSONObject of the same
                    // payload.
                    when (orderWithPayInfo.order?.payType) {
                        PayChannel.WXPAY_APP, PayChannel.WXPAY_APP_RECURRING, PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN ->
                            PaymentManager.getInstance().payWithWechat(activity, Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java))
                        PayChannel.ALIPAY_APP -> PaymentManager.getInstance().payWithAlipay(activity, JSONObject(orderWithPayInfo.payInfo))
                        PayChannel.ALIPAY_APP_RECURRING, PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN ->
                            PaymentManager.getInstance().payWithAlipaySign(activity, JSONObject(orderWithPayInfo.payInfo))
                        // Balance payment needs only the order number, with no payload.
                        PayChannel.BALANCE_NON_ITUNES -> PaymentManager.getInstance().payByBalance(orderNumber)
                        else -> {}
                    }
                } catch (e: JSONException) {
                    // A payload that does not parse is only logged on this path; onFailure below
                    // is the one that shows a toast.
                    e.printStackTrace()
                }
            }

            override fun onFailure() {
                betterRemoveDialog(getDialogId())
                handleSpecialPayError()
            }
        })
    }

    /** Asks the wallet again for the state of the order being paid. */
    protected open fun pollPaymentResult() {
        // Null when the fragment has no arguments, empty when it has no offer code.
        PaymentManager.getInstance().pollStatus(arguments?.getString("key_offer_code", ""))
    }

    /** The order could not be placed or paid: says so and leaves the page as it is. */
    protected fun handleSpecialPayError() {
        ToastUtils.makeToast(R.string.yx_payment_failed, Toast.LENGTH_LONG).show()
    }

    /** Stops waiting for a payment; the subclass drops its wallet callback after this. */
    protected open fun releasePayment() {
        // Closes the same dialog id that startPayment opened.
        betterRemoveDialog(getDialogId())
    }

    override fun onDestroyView() {
        // Runs before super so the dialog is removed while the view still exists.
        releasePayment()
        super.onDestroyView()
    }

    protected fun setMonthCountText(text: String) { monthCountText.text = text }
    protected fun setYearCountText(text: String) { yearCountText.text = text }
    /**
     * GONE rather than INVISIBLE, so the row closes up around a missing SKU.
     */
    protected fun setMonthSkuVisible(visible: Boolean) { monthSkuButton.visibility = if (visible) View.VISIBLE else View.GONE }
    protected fun setYearSkuVisible(visible: Boolean) { yearSkuButton.visibility = if (visible) View.VISIBLE else View.GONE }
    /**
     * An empty text hides the promotion label instead of showing a blank one.
     */
    protected fun setYearPromotion(text: String) = showOrHide(yearPromotionText, text)
    protected fun setMonthPromotion(text: String) = showOrHide(monthPromotionText, text)
    protected fun setYearPrice(text: String) { yearPriceText.text = text }
    protected fun setMonthPrice(text: String) { monthPriceText.text = text }

    protected fun setRecurringEnabled(enabled: Boolean) { recurringCheck.isEnabled = enabled }

    protected fun setRecurringChecked(enabled: Boolean, checked: Boolean) {
        // Enabled first, then checked; setting a different checked state fires the rebind
        // listener, so onRecurringChanged and bindPaymentInfo run again from here.
        recurringCheck.isEnabled = enabled
        recurringCheck.isChecked = checked
    }

    protected fun setBalancePayVisible(visible: Boolean) {
        balancePayCheck.visibility = if (visible) View.VISIBLE else View.GONE
        // The price label follows the button, so both show or hide together.
        balancePriceText.visibility = balancePayCheck.visibility
    }

    protected fun setBalancePayEnabled(enabled: Boolean) { balancePayCheck.isEnabled = enabled }

    /** [priceInCents] shown in yuan; [active] when balance is the chosen way. */
    protected fun setBalancePayPrice(active: Boolean, priceInCents: Int) {
        // Example: 1990 cents shows as "￥19.90", 0 as "￥0.00".
        balancePriceText.text = "￥" + DecimalFormat("0.00").format(priceInCents / 100.0)
        balancePriceText.isActivated = active
    }

    /** The amount to pay, in cents; a bonus incentive drops the per-period suffix. */
    protected fun setFinalOrderPrice(visible: Boolean, removeSuffix: Boolean, priceInCents: Int) {
        finalOrderText.visibility = if (visible) View.VISIBLE else View.GONE
        // Suffix follows the SKU choice: the yearly button checked gives the per-year suffix,
        // otherwise per-month.
        finalOrderText.text = "￥" + DecimalFormat("0.00").format(priceInCents / 100.0) +
                if (removeSuffix) "" else getString(if (getProductType()) R.string.suffix_per_year else R.string.suffix_per_month)
    }

    protected fun setFinalOrderExplain(visible: Boolean, text: String) {
        // Hidden when asked to hide or when the text is empty; the text is set either way.
        finalOrderExplainText.visibility = if (visible && !TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
        finalOrderExplainText.text = text
    }

    /** The banner that offers the higher tier; a tap opens its link. */
    protected fun setProBanner(visible: Boolean, content: String?, promoContent: String?, deepLink: String?) {
        proBannerText.visibility = if (visible) View.VISIBLE else View.GONE
        // Null parts are dropped: "A" and null give "A", both null give an empty banner.
        proBannerText.text = listOfNotNull(content, promoContent).joinToString(" ")
        // An empty or null link clears any earlier tap listener; the lambda is only made when the
        // link was non-empty.
        proBannerText.setOnClickListener(if (TextUtils.isEmpty(deepLink)) null else View.OnClickListener {
            startActivity(WebActivity.createUrlIntent(requireContext(), deepLink!!))
        })
    }

    private fun showOrHide(view: TextView, text: String) {
        // Empty text hides the view; any other text shows it.
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        view.text = text
    }
}
