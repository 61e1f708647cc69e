/*
 * Shows a premium upgrade screen with an account header, a privilege list, a horizontal SKU list
 * and a terms checkbox, all fed by LiveData from KPaymentViewModel. onCreate reads the offer and
 * promo codes from the intent extras, or from the deep-link query if the extras are empty. It then
 * wires the views and observers and asks the view model for discount data. A purchase runs
 * onPaymentWaySelected, then createOrder, then startPayment and pay, and WalletManager2 answers
 * through the PaymentResultListener callbacks. The stored orderNumber, the retryCount and the
 * pending posts on mHandler tie the retry dialog to the status-polling loop.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.paymentNew.PayTab.common.PayTabFactory
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.PrivilegeListAdapter
import com.obnevio.eldaren.adapter.SkuListAdapter
import com.obnevio.eldaren.dialog.KPaymentDialog
import com.obnevio.eldaren.dialog.PayResultDialog
import com.obnevio.eldaren.dialog.SubscriptionInstructionsDialog
import com.obnevio.eldaren.membership.KUserInfoManager
import com.obnevio.eldaren.membership.bean.KSkuDetail
import com.obnevio.eldaren.popup.navigationBarHeight
import com.obnevio.eldaren.popup.statusBarHeight
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.KPaymentViewModel
import com.obnevio.wallet.WalletManager2
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.reply.model.Order
import logging.Logger2 as Logger
import payment.PayChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KPaymentActivity : EvernoteFragmentActivity(), KPaymentDialog.PaymentWayListener,
    WalletManager2.PaymentResultListener {

    /**
     * Built lazily in onCreate; the elvis assignment keeps an adapter already held by this field
     * instead of replacing it.
     */
    internal var privilegeListAdapter: PrivilegeListAdapter? = null
    internal var skuListAdapter: SkuListAdapter? = null
    internal lateinit var viewModel: KPaymentViewModel
    /**
     * Sent to createOrder, pay and queryOrderStatus, and used as the tracking label; it can end up
     * null when the extra is empty and the deep link has no offerCode parameter.
     */
    internal var offerCode: String? = null
    private var promoCode: String? = null
    /**
     * Last order number returned by createOrder; the failure dialog's retry action pays this same
     * order again instead of creating a new one.
     */
    private var orderNumber: String? = null
    /**
     * Set true only in onPaySuccess and false on error, cancel and each poll callback.
     */
    internal var paymentInProgress = false
    /**
     * Number of delayed status queries already run in the current polling loop; compared with
     * WalletManager2's maxPollCount and reset to 0 when a payment starts, fails, is cancelled or
     * polling gives up.
     */
    private var retryCount = 0

    companion object {
        const val EXTRA_OFFER_CODE = "OFFER_CODE_INTENT_EXTRA"

        /**
         * A null offerCode is stored as an empty string, which onCreate then treats as absent and
         * replaces with the deep-link value.
         */
        fun createIntent(context: Context, offerCode: String?): Intent {
            return Intent(context, KPaymentActivity::class.java).apply {
                putExtra(EXTRA_OFFER_CODE, offerCode.orEmpty())
            }
        }

        /**
         * Picks one of four action names from two flags; a null selectedSku counts as not
         * recurring, so it can only produce the two single-purchase names.
         */
        fun logUpgradeClick(activity: KPaymentActivity) {
            val isRecurring = activity.viewModel.selectedSku.value?.isRecurring == true
            val isYearly = EldarenUtil.isAnnualSku(activity.viewModel.selectedSku.value?.term)
            val trackAction = when {
                isRecurring && isYearly -> "click_upgrade_premium_year_auto_renew"
                isRecurring && !isYearly -> "click_upgrade_premium_month_auto_renew"
                !isRecurring && isYearly -> "click_upgrade_premium_year_single"
                else -> "click_upgrade_premium_month_single"
            }
            EldarenTracker.track(PaymentTrackAction(activity, trackAction))
        }

        /**
         * Hides the description only when the SKU list is non-null and empty; a null list falls
         * into the else branch and shows the text. The trailing Unit fixes the return type of the
         * expression body.
         */
        fun updatePriceDescription(activity: KPaymentActivity) = with(activity) {
            if (viewModel.skuDetails.value?.isEmpty() == true) {
                findViewById<TextView>(R.id.price_description_text).apply {
                    visibility = View.GONE
                }
            } else {
                findViewById<TextView>(R.id.price_description_text).apply {
                    visibility = View.VISIBLE
                    text =
                        if (viewModel.selectedSku.value?.isRecurring == true) {
                            getString(R.string.time_price_description_recurring_2)
                        } else {
                            getString(R.string.time_price_description_2)
                        }
                }

                // The checkbox text is rebuilt here only when the description is shown, so it
                // tracks the recurring flag of the current selection.
                updatePrivacyTips()
            }
            Unit
        }
    }

    /**
     * The agree checkbox is shown only for a recurring SKU, but the clickable text below is
     * rebuilt for both kinds.
     */
    internal fun updatePrivacyTips() {
        val showCheckBox = viewModel.selectedSku.value?.isRecurring == true
        findViewById<CheckBox>(R.id.payment_checkbox_agree).apply {
            visibility = if (showCheckBox) View.VISIBLE else View.GONE
        }
        val checkBoxText =
            if (viewModel.selectedSku.value?.isRecurring == true) {
                getString(R.string.upgrade_now_checkbox_desc_recurring)
            } else {
                getString(R.string.upgrade_now_checkbox_desc)
            }
        val term1 = getString(R.string.time_price_description_commercial_terms)
        val term2 = getString(R.string.time_price_description_auto_renewal_terms)
        val spannableString = SpannableStringBuilder(checkBoxText)
        // Both spans keep ClickableSpan's default drawing and then override the colour and remove
        // the underline, so the terms look like coloured text rather than default links.
        val termsSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openCommercialTerms(this@KPaymentActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@KPaymentActivity, R.color.color_payment_sku_auto_renew)
                ds.isUnderlineText = false
            }
        }
        val termsSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                launchRenewal(this@KPaymentActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@KPaymentActivity, R.color.color_payment_sku_auto_renew)
                ds.isUnderlineText = false
            }
        }
        try {
            // indexOf finds only the first occurrence, and a term missing from the localized
            // sentence gives -1 and gets no span. For example, a term at index 12 with length 8 is
            // spanned over 12 until 20.
            val term1Position = spannableString.indexOf(term1)
            val term2Position = spannableString.indexOf(term2)
            if (term1Position > -1) {
                spannableString.setSpan(
                    termsSpan1,
                    term1Position,
                    term1Position + term1.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (term2Position > -1) {
                spannableString.setSpan(
                    termsSpan2,
                    term2Position,
                    term2Position + term2.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            findViewById<TextView>(R.id.payment_checkbox_agree_tv).apply {
                text = spannableString
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                movementMethod = LinkMovementMethod.getInstance()
            }
        } catch (e: Throwable) {
            // Any failure in building the text is logged and swallowed, so the checkbox text can
            // stay as it was.
            val logger = Logger.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "updatePrivacyTips error:${e.message}")
            }
        }
    }

    internal fun openCommercialTerms(paymentActivity: KPaymentActivity) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/legal/commercial_terms.php")
            )
            // startActivity throws if no app can handle ACTION_VIEW for the link; the catch below
            // turns that into a log entry.
            paymentActivity.startActivity(intent)
        } catch (e: Throwable) {
            val logger = Logger.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "open commercial terms error: ${e.message}")
            }
        }
    }

    /**
     * Reads the same recurring and annual flags as logUpgradeClick; a missing selection gives not
     * recurring and an empty price string.
     */
    internal fun launchRenewal(paymentActivity: KPaymentActivity) {
        try {
            val isAutoRenew = viewModel.selectedSku.value?.isRecurring == true
            val isYearly = EldarenUtil.isAnnualSku(viewModel.selectedSku.value?.term)
            val originPrice = viewModel.selectedSku.value?.price ?: ""
            SubscriptionInstructionsDialog.show(
                paymentActivity,
                isAutoRenew,
                isYearly,
                originPrice
            )
        } catch (e: Throwable) {
            val logger = Logger.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "launchRenewal error:${e.message}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw under the transparent status and navigation bars, which is why the
        // toolbar and the bottom button get manual insets below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        viewModel = ViewModelProvider(this).get(KPaymentViewModel::class.java)
        // orEmpty turns a missing extra into "", so the isNullOrEmpty checks below fall back to
        // the deep-link query parameters.
        offerCode = intent.getStringExtra(EXTRA_OFFER_CODE).orEmpty()
        promoCode = intent.getStringExtra("PROMO_CODE_INTENT_EXTRA").orEmpty()
        if (offerCode.isNullOrEmpty()) {
            offerCode = intent.data?.getQueryParameter("offerCode")
        }
        if (promoCode.isNullOrEmpty()) {
            promoCode = intent.data?.getQueryParameter("promoCode")
        }
        initToolbar()
        val account = ServiceLocator.accountManager().account.info()
        findViewById<TextView>(R.id.light_user_name).text = if (account.hasDisplayName()) {
            account.displayName
        } else {
            account.username
        }
        findViewById<AvatarImageView>(R.id.light_user_avatar).loadAvatar(account.avatarUrl)
        // Reads the account info again rather than reusing the account value above; the label is
        // premium or basic.
        findViewById<TextView>(R.id.light_user_level).text =
            getString(if (ServiceLocator.accountManager().account.info().isPremium) {
                R.string.premium
            } else {
                R.string.basic
            })

        // Privileges recycler view.
        val privilegesLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.privileges_list).apply {
            setHasFixedSize(true)
            layoutManager = privilegesLayoutManager
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Every privilege row gets 10dp above and below and no side insets.
                    outRect.set(
                        0,
                        this@KPaymentActivity.resources.getDimensionPixelSize(R.dimen.ui_10_dp),
                        0,
                        this@KPaymentActivity.resources.getDimensionPixelSize(R.dimen.ui_10_dp)
                    )
                }
            })
        }
        privilegeListAdapter =
            privilegeListAdapter ?: PrivilegeListAdapter(this)
        findViewById<RecyclerView>(R.id.privileges_list).adapter = privilegeListAdapter
        findViewById<TextView>(R.id.more_privileges_btn).setOnClickListener(PaymentPrivilegeClickListener(this))
        privilegeListAdapter?.setListener(NoOpPrivilegeItemListener())

        // SKU recycler view.
        val skuListLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.sku_list).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = skuListLayoutManager
            addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)

                    // Gives the first item a 20dp left inset and later items 10dp, and only the
                    // last item a 20dp right inset. With three items: 0 gets 20 left, 1 gets 10
                    // left, and 2 gets 10 left and 20 right.
                    val position = parent.getChildAdapterPosition(view)
                    val itemCount = state.itemCount
                    outRect.set(
                        if (itemCount > 0 && position == 0) this@KPaymentActivity.resources.getDimensionPixelSize(R.dimen.ui_20_dp) else this@KPaymentActivity.resources.getDimensionPixelSize(
                            R.dimen.ui_10_dp
                        ),
                        0,
                        if (itemCount > 0 && position == itemCount - 1) this@KPaymentActivity.resources.getDimensionPixelSize(
                            R.dimen.ui_20_dp
                        ) else 0,
                        0
                    )

                }

            })
        }

        skuListAdapter = skuListAdapter ?: SkuListAdapter(this)
        findViewById<RecyclerView>(R.id.sku_list).adapter = skuListAdapter
        skuListAdapter?.setListener(PaymentSkuSelectListener(this))

        // Runs before any SKU is observed, so the first pass sees a null selection: checkbox
        // hidden and non-recurring text.
        updatePrivacyTips()
        findViewById<LinearLayout>(R.id.upgrade_now_container).apply {
            val lp = layoutParams as? ConstraintLayout.LayoutParams
            if (lp != null) {
                val navBarHeight = this@KPaymentActivity.navigationBarHeight
                val minBottom = lp.bottomMargin
                // The bottom margin becomes the larger of the navigation bar height and the
                // layout's own margin. For example, a 48px bar and a 16px margin give 48; a 0px
                // bar keeps 16.
                lp.bottomMargin = if (navBarHeight < minBottom) minBottom else navBarHeight
            }
            layoutParams = lp
        }

        findViewById<LinearLayout>(R.id.upgrade_now_container).setOnClickListener(PaymentClickListener(this))
        // Each observer receives this activity; the wallet callbacks and selectedSku updates then
        // flow back through these LiveData.
        viewModel.userInfo.observe(this, KPaymentUserInfoObserver(this))
        viewModel.membershipTypes.observe(this, PrivilegeListObserver(this))
        viewModel.skuDetails.observe(this, SkuListObserver(this))
        viewModel.selectedSku.observe(this, SkuDetailObserver(this))
        viewModel.skuDiscountBadges.observe(this, DiscountBadgesObserver(this))
        this.account.info().countLiveData.observe(this, AccountInfoObserver(this))
        // Starts the discount data request with the promo code, which may be empty or null.
        viewModel.fetchSkuDiscountData(promoCode)

        // track
        EldarenTracker.track {
            category = "payment"
            action = "show_privilege"
            // A null offer code is logged as a single space.
            label = offerCode ?: " "
            type = "show"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_eldaren
    }

    /**
     * Selects the first SKU flagged selected and scrolls to it. If none is flagged, selectedSku is
     * left unchanged and the list scrolls to 0.
     */
    internal fun selectDefaultSku(details: List<KSkuDetail>) {
        var selectedPosition = 0
        if (details.isNotEmpty()) {
            for ((index, detail) in details.withIndex()) {
                if (!detail.selected) {
                    continue
                }
                selectedPosition = index
                viewModel.selectedSku.value = detail
                break
            }
            findViewById<RecyclerView>(R.id.sku_list)?.smoothScrollToPosition(selectedPosition)
        } else {
            // An empty list still sets a default-constructed KSkuDetail, so observers of
            // selectedSku get a value.
            viewModel.selectedSku.value = KSkuDetail()
        }

    }

    override fun initToolbar() {
        super.initToolbar()
        findViewById<Toolbar>(R.id.light_payment_toolbar).apply {
            // Top padding equal to the status bar height, needed because the window draws edge to
            // edge.
            setPadding(0, this@KPaymentActivity.statusBarHeight, 0, 0)
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result is canceled, or the request code is 1006, the progress dialog is shown
        // and the order status is queried by offer code. Answers come back through the result
        // listener callbacks.
        if (resultCode == Activity.RESULT_CANCELED || requestCode == 1006) {
            betterShowDialog(7052)
            WalletManager2.getInstance().queryOrderStatus(offerCode)
        }
    }

    override fun onPaymentWaySelected(paymentWay: PaymentWay) {
        // Cancels any pending status poll and resets the retry count before a new order, so an
        // earlier loop cannot run into this one.
        mHandler.removeCallbacksAndMessages(null)
        resetPaymentState(0)
        // Registers this activity for onPaySuccess, onPayError, onCancel and onPollOrderStatus
        // before the order exists.
        WalletManager2.getInstance().setPaymentResultListener(this)
        betterShowDialog(7052)
        // The order uses the selected SKU code, the offer code and the tier redemption code, with
        // empty strings when these are missing.
        WalletManager2.getInstance().createOrder(
            viewModel.selectedSku.value?.skuCode.orEmpty(),
            offerCode,
            viewModel.tierData.value?.redemptionCode.orEmpty(),
            null,
            null,
            object : WalletManager2.OrderCallback {
                override fun onOrderCreated(result: OrderResult) {
                    val order = result.order
                    orderNumber = order?.orderNumber
                    // A null order or an empty order number is treated like a failed creation,
                    // which only closes the progress dialog without a message.
                    if (orderNumber.isNullOrEmpty()) {
                        onOrderFailed()
                    } else {
                        startPayment(this@KPaymentActivity, orderNumber)
                    }
                }

                override fun onOrderFailed() {
                    betterRemoveDialog(7052)
                }
            })
    }

    /**
     * An empty order closes the progress dialog and stops. Without a chosen pay type the
     * ALIPAY_APP channel is used. The outcome is delivered through OrderPaymentCallback together
     * with this order number.
     */
    internal fun startPayment(paymentActivity: KPaymentActivity, order: String?) {
        if (order.isNullOrEmpty()) {
            paymentActivity.betterRemoveDialog(7052)
            return
        }
        WalletManager2.getInstance().pay(
            order,
            offerCode,
            (viewModel.payType.value ?: PayChannel.ALIPAY_APP.payType()),
            OrderPaymentCallback(paymentActivity, order)
        )
    }

    override fun onPayError(msg: String?) {
        paymentInProgress = false
        resetPaymentState(2)
        betterRemoveDialog(7052)
        // Errors that PayTabFactory reports as ignorable close the progress dialog silently; any
        // other error opens the failure dialog.
        if (!PayTabFactory.isIgnorableError(msg)) {
            showPayFailedDialog()
        }
    }

    internal fun showPayFailedDialog() {
        val payResultConfig = PayResultDialog.PayResultConfig().apply {
            logoRes = R.drawable.pay_fail_icon
            title = getString(R.string.pay_result_failure_title)
            description = getString(R.string.pay_result_failure_desc)
            actionText = getString(R.string.pay_result_failure_action)
            actionBackgroundRes = R.drawable.background_pay_failure
            actionTextColor =
                ContextCompat.getColor(this@KPaymentActivity, R.color.yxcommon_day_ff282829_1)
            // Retrying pays the stored orderNumber again; if it is null or empty, startPayment
            // just removes the dialog.
            primaryAction = {
                startPayment(this@KPaymentActivity, orderNumber)
            }
        }
        PayResultDialog(payResultConfig).show(supportFragmentManager, "PayResultDialog")
    }

    override fun onCancel() {
        paymentInProgress = false
        resetPaymentState(1)
        betterRemoveDialog(7052)
        ToastUtils.showLong(R.string.yx_payment_cancelled)
    }

    /**
     * The status argument is not read. Each call cancels pending posts and clears the retry count.
     */
    private fun resetPaymentState(status: Int) {
        mHandler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    override fun onPaySuccess(order: Order?) {
        // Marks success, closes the progress dialog and refreshes membership 500ms later. The
        // coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed before
        // the delay ends.
        paymentInProgress = true
        betterRemoveDialog(7052)
        lifecycleScope.launch {
            delay(500L)
            KUserInfoManager.fetch()
        }
        val payResultConfig = PayResultDialog.PayResultConfig().apply {
            logoRes = R.drawable.pay_success_icon
            title = getString(R.string.pay_result_success_title)
            description = getString(R.string.pay_result_success_desc)
            actionText = getString(R.string.pay_result_success_action)
            actionBackgroundRes = R.drawable.background_pay_success
            actionTextColor =
                ContextCompat.getColor(this@KPaymentActivity, R.color.yxcommon_day_ffFFFFFF_4)
            primaryAction = PaymentResultAction(this@KPaymentActivity)
            secondaryAction = PaymentCloseAction(this@KPaymentActivity)
        }
        PayResultDialog(payResultConfig).show(supportFragmentManager, "PayResultDialog")
        EldarenTracker.track(PaymentUpgradeTrackingAction(this))
    }

    /**
     * Each callback cancels the previous post. It gives up once retryCount reaches maxPollCount;
     * otherwise it queries again after one second and counts the attempt. With maxPollCount 3,
     * queries run at counts 0, 1 and 2, and a fourth callback shows the failure dialog.
     */
    override fun onPollOrderStatus() {
        paymentInProgress = false
        mHandler.removeCallbacksAndMessages(null)
        if (retryCount >= WalletManager2.getInstance().maxPollCount) {
            betterRemoveDialog(7052)
            retryCount = 0
            showPayFailedDialog()
            return
        }
        mHandler.postDelayed({
            WalletManager2.getInstance().queryOrderStatus(offerCode)
            retryCount++
        }, 1000L)
    }

    override fun onDestroy() {
        // Stops polling so no posted query runs after destroy, and removes the progress dialog.
        mHandler.removeCallbacksAndMessages(null)
        betterRemoveDialog(7052)
        super.onDestroy()
    }

    override fun onStop() {
        // Stopping the activity also ends any polling loop and removes the progress dialog. A
        // payment still pending then gets no further status queries unless onActivityResult or a
        // new payment starts them again.
        mHandler.removeCallbacksAndMessages(null)
        betterRemoveDialog(7052)
        super.onStop()
    }
}
