/*
 * Loads payment info, shows the product and price choices, and turns wallet callbacks into UI
 * states for a payment screen. onViewCreated shows loading dialog 7051 and calls loadPaymentData.
 * The load result comes back through onDataLoaded or onDataLoadFailed, which close that dialog.
 * onDataLoaded stores paymentInfo, registers this fragment with WalletManager2, then either binds
 * prices or shows the unsupported page. The wallet callbacks record the outcome in payStatus,
 * close dialog 7052 and cancel pending work on mainHandler, while onRetry polls the order once a
 * second. Several methods call mainHandler!!, so they expect the fragment to be attached.
 */
package com.evernote.paymentNew.PayTab.common

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.evernote.paymentNew.PayTab.base.BasePaymentFragment
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.model.MembershipType
import com.obnevio.wallet.WalletManager2
import com.obnevio.wallet.request.reply.model.Order

import java.util.Objects

import w7.PaymentCallback
import app.membership.MembershipListenerRegistry

abstract class CommonPaymentFragment : BasePaymentFragment(), PaymentCallback {
    /**
     * Created in onAttach on the main looper and used to delay order polls, so posted work runs on
     * the UI thread.
     */
    protected var mainHandler: Handler? = null

    /**
     * Counts the order re-queries that have run since the last reset. resetPayState clears it, and
     * so does reaching the polling cap in onRetry.
     */
    private var retryCount = 0

    //规定 0 未支付 1 取消 2 失败 3 成功
    protected var payStatus = 0

    /**
     * Replaces whatever the container holds with the network error page. The close button, divider
     * and refresh button are hidden, so this page offers no way to retry.
     */
    override fun showNetError() {
        container.visibility = View.VISIBLE
        container.removeAllViews()
        LayoutInflater.from(context)
            .inflate(R.layout.net_error_page, container, true)
            .apply {
                findViewById<View>(R.id.close_btn).visibility = View.GONE
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<View>(R.id.refresh).visibility = View.GONE
            }
    }

    /**
     * Shows the text from the payment info in place of the payment UI. Its back button uses the
     * button color and finishes the activity.
     */
    fun showUnsupportedView(text: String) {
        container.visibility = View.VISIBLE
        container.removeAllViews()
        LayoutInflater.from(context)
            .inflate(R.layout.payment_unsupport_view, container, true)
            .apply {
                val back = findViewById<View>(R.id.back)
                val textView = findViewById<TextView>(R.id.unsupport_text)
                textView.text = text
                back.setBackgroundColor(getButtonColor())
                back.setOnClickListener { finishActivity() }
            }
    }


    override fun onCancel() {
        logPaymentEvent("onCancel")
        resetPayState(1)
        betterRemoveDialog(7052)
        ToastUtils.makeToast(R.string.yx_payment_cancelled, Toast.LENGTH_LONG).show()
    }

    /**
     * State is reset and dialog 7052 is closed before the ignorable check, so an ignored error
     * still clears progress but shows no failure dialog.
     */
    override fun onFailed(message: String?) {
        logPaymentEvent("onFailed")
        resetPayState(2)
        betterRemoveDialog(7052)
        val shouldIgnore = PayTabFactory.isIgnorableError(message)
        if (shouldIgnore) return
        showPayFailedDialog()
    }

    /**
     * Returns at once if the fragment was never attached. Any queued poll is removed first, so at
     * most one poll waits at a time. The counter is read before posting and only increases inside
     * the posted runnable. Starting from 0, ten polls run about a second apart, taking the count
     * to 10, and the next onRetry gives up and shows the failure dialog.
     */
    override fun onRetry() {
        val _mainHandler = mainHandler ?: return
        payStatus = 0
        _mainHandler.removeCallbacksAndMessages(null)
        logPaymentEvent("reTry")
        val count = retryCount
        // Throws if the wallet manager singleton is missing, before any poll is scheduled.
        Objects.requireNonNull(WalletManager2.getInstance())
        // 轮询10秒
        if (count >= 10) {
            betterRemoveDialog(7052)
            retryCount = 0
            showPayFailedDialog()
            return
        }
        mainHandler!!.postDelayed({
            WalletManager2.getInstance().requestOrder(getOfferCode())
            retryCount += 1
        }, 1000L)
    }

    /**
     * The order is not read. State is reset and the progress dialog closed before the membership
     * reset and the subclass success hook.
     */
    override fun onPayed(order: Order?) {
        logPaymentEvent("onPayed")
        resetPayState(3)
        betterRemoveDialog(7052)
        resetMembershipType()
        onPaySucceeded()
    }

    override fun getButtonColor(): Int {
        return Color.parseColor("#FF4E28")
    }

    override fun getPriceSelectorDrawable(): Int {
        return R.drawable.premium_payment_price_selection_selector
    }

    /**
     * Returns if nothing has loaded yet. Every value is worked out again from the current isYearly
     * and getPaymentWay, so a new call after the user changes a selection refreshes the whole
     * panel.
     */
    override fun bindPaymentInfo() {
        val info = paymentInfo ?: return
        val yearly = isYearly()
        val promoType = getPaymentWay()
        // The first argument of monthCount is true for the yearly SKU and false for the monthly
        // one.
        setMonthCountText(
            info.monthCount(false, yearly, promoType)
        )
        setYearCountText(
            info.monthCount(true, isYearly(), getPaymentWay())
        )
        setMonthSkuVisible(
            info.isMonthSkuVisible(isYearly(), getPaymentWay())
        )
        setYearSkuVisible(
            info.isYearSkuVisible(isYearly(), getPaymentWay())
        )
        setYearPromotion(
            info.yearSkuPromotionDesc(isYearly(), getPaymentWay())
        )
        setMonthPromotion(
            info.monthSkuPromotionDesc(isYearly(), getPaymentWay())
        )
        // Both SKU prices get the per-month suffix added to the string the info returns.
        setYearPrice(
            info.yearSkuPrice(isYearly(), getPaymentWay()) + getString(R.string.suffix_per_month)
        )
        setMonthPrice(
            info.monthSkuPrice(isYearly(), getPaymentWay()) + getString(R.string.suffix_per_month)
        )
        /**
         * 自动续订
         */
        if (info.isRecurringEnable(getProductType(), isYearly())) {
            setRecurringEnabled(true)
        } else {
            // When recurring is not enabled, the box is set unchecked, and the second value comes
            // from isRecurringCheckOn.
            setRecurringChecked(false, info.isRecurringCheckOn(getProductType(), !isYearly()))
        }
        /**
         * 余额支付
         */
        val isBalancePayVisible = info.isBalancePayVisible(getProductType(), isYearly())
        setBalancePayVisible(isBalancePayVisible)
        if (isBalancePayVisible) {
            val isBalancePayEnable = info.isBalancePayEnable(getProductType(), isYearly())
            setBalancePayEnabled(isBalancePayEnable)
            // The balance price is shown as active only when balance pay is enabled and the
            // selected way is BALANCE_PAY. Otherwise the price is passed with false.
            setBalancePayPrice(isBalancePayEnable && getPaymentWay() == PaymentWay.BALANCE_PAY, info.balancePayPrice(getProductType(), isYearly()))
        }
        // Passes visibility, the removeSuffix result and the real price for the current product,
        // period and payment way.
        setFinalOrderPrice(
            info.isFinalOrderPaymentVisible(getProductType(), isYearly(), getPaymentWay()),
            info.removeSuffix(getProductType(), isYearly(), getPaymentWay()),
            info.realPriceByPaymentWay(getProductType(), isYearly(), getPaymentWay())
        )
        // The explanation text is built from the SKU price, bonus description and credit amount
        // for the same product, period and way.
        setFinalOrderExplain(
            info.isFinalOrderExplainVisible(getProductType(), isYearly(), getPaymentWay()),
            info.finalOrderExplain(
                getProductType(),
                isYearly(),
                getPaymentWay(),
                info.skuPrice(getProductType(), isYearly(), getPaymentWay()),
                info.bonusDesc(getProductType(), isYearly(), getPaymentWay()),
                info.creditAmount(getProductType(), isYearly(), getPaymentWay())
            )
        )
        val finalOrderTips = info.finalOrderTips(
            getProductType(),
            isYearly(),
            getPaymentWay()
        )
        // The tips string is treated as HTML, so its markup is rendered rather than shown as text.
        tipsText.text = Html.fromHtml(finalOrderTips)
        // WX_PAY gets the WeChat recurring text, and every other payment way gets the Alipay text.
        recurringCheck.text = getString(
            if (getPaymentWay() == PaymentWay.WX_PAY)
                R.string.yx_wechat_pay_recurring_description
            else
                R.string.yx_alipay_recurring_description
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainHandler = Handler(context.mainLooper)
    }

    /**
     * Drops any pending order poll so none runs after detach.
     */
    override fun onDetach() {
        super.onDetach()
        mainHandler!!.removeCallbacksAndMessages(null)
    }

    /**
     * Shared by onCancel, onFailed, onPayed and releasePayment. It records the status, cancels any
     * queued poll and zeroes the retry counter, so a later onRetry starts polling again from zero.
     */
    private fun resetPayState(status: Int) {
        payStatus = status
        mainHandler!!.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    /**
     * Dialog 7051 stays up until onDataLoaded or onDataLoadFailed closes it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        betterShowDialog(7051)
        loadPaymentData()
    }

    /**
     * paymentInfo is set in onDataLoaded just before registerCallback, so the null check skips
     * teardown when no load has finished. Resetting to 0 marks the payment as unpaid again.
     */
    override fun releasePayment() {
        if (paymentInfo == null) return
        mainHandler!!.removeCallbacksAndMessages(null)
        super.releasePayment()
        resetPayState(0)
        WalletManager2.getInstance().unregisterCallback(this)
    }

    protected open fun onPaySucceeded() {}

    protected fun logPaymentEvent(message: String?) {
        EvernoteFragment.LOG.debugWithThrowable("TAG_PAYMENT ===> $message", null)
    }

    /**
     * The account must be non-null, or the !! throws. Registration happens before the isSupport
     * check, so an unsupported account is registered too.
     */
    fun onDataLoaded(account: BasePaymentInfo?) {
        logPaymentEvent("onDisplayDataLoaded")
        betterRemoveDialog(7051)
        paymentInfo = account
        WalletManager2.getInstance().registerCallback(this)
        if (account!!.isSupport()) {
            bindPaymentInfo()
            setProBanner(
                account.isProBannerVisible(),
                account.proBannerContent(),
                account.proBannerPromoContent(),
                account.proBannerDeepLink()
            )
        } else {
            showUnsupportedView(account.unSupportText())
        }
    }

    fun onDataLoadFailed(errorCode: Int, errorMessage: String?) {
        logPaymentEvent("onDisplayDataLoadFailed")
        betterRemoveDialog(7051)
        showNetError()
    }

    /**
     * The dialog has a null close listener and is added with commitAllowingStateLoss, so it can be
     * committed even after the fragment state has been saved.
     */
    protected open fun showPayFailedDialog() {
        val dialogInfo = PayStatusDialogInfo.Builder().apply {
            setHeader(getString(R.string.upgrade_account))
            setTitle(getString(R.string.yx_payment_failed))
            setMessage(getString(R.string.please_try_again_later))
            setButtonColor(getButtonColor())
            setButtonBackgroundColor(getTextColor())
        }.build()
        val fragmentManager = childFragmentManager
        val dialog = CommonPayResultDialog(null)
        val bundle = Bundle()
        bundle.putString("key_type", "type_failure")
        bundle.putParcelable("key_info", dialogInfo)
        dialog.arguments = bundle
        CommonPayResultDialog.setOnCloseListener(dialog, null)
        fragmentManager.beginTransaction().add(dialog, NAME_OF_PAY_RESULT_DIALOG).commitAllowingStateLoss()
    }

    override fun getTextColor(): Int {
        return Color.parseColor("#FFFFFF")
    }

    open fun resetMembershipType() {
        // Only checks that the registry instance exists
        val registry = MembershipListenerRegistry.getInstance()
        val type = MembershipType.NONE
        Objects.requireNonNull(registry)
    }

    /**
     * Returns an empty string when there are no arguments or no offer code key.
     */
    fun getOfferCode(): String {
        return arguments?.getString("key_offer_code", "") ?: ""
    }

    fun getPromoCode(): String {
        return arguments?.getString("key_promo_code", "") ?: ""
    }

    /**
     * Null until payment info has loaded.
     */
    fun getSkuCode(): String? {
        return paymentInfo?.skuCode(getProductType(), isYearly())
    }

    fun getRedemptionCode(): String? {
        return paymentInfo?.redemptionCode()
    }

    /**
     * Queries WeChat status only for yearly WeChat payments that are still unpaid. Once any
     * outcome is recorded in payStatus, the query is skipped.
     */
    fun refreshWxPayState() {
        if (getPaymentWay() != PaymentWay.WX_PAY || !isYearly()) return
        if (payStatus != 0) return
        WalletManager2.getInstance().queryWxPayStatus()
    }

    companion object {
        private const val NAME_OF_PAY_RESULT_DIALOG = "CommonPayResultDialog"
    }
}
