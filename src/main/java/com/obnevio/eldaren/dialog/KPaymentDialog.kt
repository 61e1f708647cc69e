/*
 * Shows a full-width payment sheet anchored to the bottom of the screen. It offers two payment
 * ways and shows the price and renewal text for a SKU. showPaymentDialog creates the fragment,
 * attaches the listener, stores the offer code in arguments and shows it. onCreate takes
 * KPaymentViewModel from the hosting activity, so the selected payment way and SKU are shared with
 * that activity and outlive each dialog instance. onViewCreated wires the click and check
 * listeners, syncs the radio buttons, sets the way to ALI_PAY and observes the view model, while
 * bindPriceInfo and applyPaymentWay redraw views from the values they are given.
 */
package com.obnevio.eldaren.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.bean.KSkuDetail
import com.obnevio.eldaren.viewmodel.KPaymentViewModel

/**
 * 实现时长项目付款弹框
 */
class KPaymentDialog : DialogFragment() {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
        private const val EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE"

        /**
         * 显示支付弹框
         *
         * @param context 页面
         * @param listener 选择支付方式的回调
         */
        @JvmStatic
        fun showPaymentDialog(
            context: FragmentActivity,
            listener: PaymentWayListener?,
            offerCode: String?,
        ) {
            val dialog = KPaymentDialog()
            dialog.listener = listener
            val args = Bundle().apply {
                // A null offer code is stored as an empty string, so the argument key is always
                // present.
                putString(EXTRA_OFFER_CODE, offerCode ?: "")
            }
            dialog.arguments = args
            // The fragment manager keeps the dialog under this tag, so it can be found again with
            // findFragmentByTag.
            dialog.show(context.supportFragmentManager, "TimePaymentDialog")
        }
    }

    /**
     * Set only by showPaymentDialog and not saved in arguments, so a copy recreated by the
     * fragment manager starts with null here.
     */
    var listener: PaymentWayListener? = null

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Must be assigned in onCreate before onViewCreated, getViewModel or bindPriceInfo read it,
     * because reading a lateinit property that was never set throws.
     */
    private lateinit var timePaymentViewModel: KPaymentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style)

        runCatching {
            // Scoping to the activity returns the same instance to every caller in that activity,
            // so choices made in earlier dialogs are still there.
            this.timePaymentViewModel = ViewModelProvider(requireActivity()).get(KPaymentViewModel::class.java)
        }

        arguments?.getString(EXTRA_OFFER_CODE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_payment_eldaren, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
        runCatching {
            val params = dialog?.window?.attributes
            // Gravity and MATCH_PARENT width make the sheet span the screen at its bottom edge,
            // and WRAP_CONTENT height sizes it to the layout.
            params?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The changed params are assigned back so that the window applies them.
            dialog?.window?.attributes = params
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findCachedView(R.id.dialog_time_payment_btn_close)?.let { view ->
            (view as? ImageView)?.let {
                view.setOnClickListener(PaymentCloseListener(this))
            }
        }

        findCachedView(R.id.dialog_payment_btn_purchase)?.let { view ->
            (view as? TextView)?.let {
                view.setOnClickListener(PaymentConfirmClickListener(this))
            }
        }

        // This reflects the way already held by the shared model before the reset below. A null
        // value leaves both buttons as inflated.
        updatePaymentRadioButtons(timePaymentViewModel.paymentWay.value)

        findCachedView(R.id.time_payment_rg)?.let { view ->
            (view as? RadioGroup)?.let {
                // The fully qualified name selects the top-level PaymentWayListener class of this
                // package, not the nested interface with the same name declared below.
                view.setOnCheckedChangeListener(com.obnevio.eldaren.dialog.PaymentWayListener(this))
            }
        }

        // Each time the view is created, the selection returns to ALI_PAY, whatever an earlier
        // dialog left in the activity-scoped model.
        timePaymentViewModel.paymentWay.value = PaymentWay.ALI_PAY

        runCatching {
            // Both observers use the activity as lifecycle owner, so they stay registered for the
            // activity's lifetime rather than the dialog view's.
            timePaymentViewModel.selectedSku.observe(
                requireActivity(),
                PaymentDetailObserver(this)
            )
            timePaymentViewModel.paymentWay.observe(
                requireActivity(),
                PaymentWayObserver(this)
            )
        }
    }

    /**
     * Creates the map on first use. On a miss it searches the root view and stores the result. A
     * null result counts as a miss again on the next call. Before the view exists or after it is
     * destroyed, the method returns null.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            view = this.view ?: return null
            view = view.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * Callback that receives the chosen payment way, held in the listener field.
     */
    interface PaymentWayListener {

        /**
         * 回调选中的支付方式
         *
         * @param paymentWay 支付方式
         */
        fun onPaymentWaySelected(paymentWay: PaymentWay)

    }

    /**
     * For ALI_PAY or WX_PAY, exactly one button is checked. Any other way unchecks both buttons.
     */
    private fun updatePaymentRadioButtons(paymentWay: PaymentWay?) {
        if (paymentWay == null) return
        findCachedView(R.id.time_payment_cb_alipay)?.let { view ->
            (view as? RadioButton)?.let {
                it.isChecked = paymentWay == PaymentWay.ALI_PAY
            }
        }
        findCachedView(R.id.time_payment_cb_wechat)?.let { view ->
            (view as? RadioButton)?.let {
                it.isChecked = paymentWay == PaymentWay.WX_PAY
            }
        }
    }

    /**
     * Returns the activity-scoped model assigned in onCreate.
     */
    fun getViewModel(): KPaymentViewModel {
        return timePaymentViewModel
    }

    /**
     * A null SKU changes nothing. Otherwise the price comes from the incentive matching the
     * current payment way, or from skuDetail.price when that incentive gives null or empty. For
     * example, if the incentive gives "¥12", the price view shows "¥12" and the renewal date comes
     * from the incentive, or from the SKU if the incentive has none.
     */
    fun bindPriceInfo(skuDetail: KSkuDetail?) {
        if (skuDetail == null) return
        val rateDetail: IncentiveListModel? = skuDetail.incentive//优惠数据
        // A missing way is treated as ALI_PAY, for both the label and the incentive lookup.
        val paymentWay = timePaymentViewModel.paymentWay.value ?: PaymentWay.ALI_PAY

        // 第三方支付
        val paymentWayName = if (paymentWay == PaymentWay.WX_PAY) {
            context?.getString(R.string.yx_wechat_payment_way) ?: ""
        } else {
            context?.getString(R.string.yx_alipay_payment_way) ?: ""
        }

        var discountedPrice: String? = ""
        var renewalDate: String? = ""
        // The incentive is chosen per payment way, so switching between Alipay and WeChat can
        // change the displayed price.
        val incentiveModel = rateDetail?.findIncentiveModelByPaymentWay(paymentWay ?: PaymentWay.ALI_PAY)
        discountedPrice = rateDetail?.getDiscountedPrice(incentiveModel)

        if (!discountedPrice.isNullOrEmpty()) {//考虑存在促销和优惠的情况
            renewalDate = incentiveModel?.renewalDate ?: (skuDetail.renewalDate ?: "")
        } else {//不存在任何促销和优惠的情况
            discountedPrice = skuDetail.price
            renewalDate = skuDetail.renewalDate ?: ""
        }

        // 价格文案
        (findCachedView(R.id.dialog_time_payment_price) as? TextView)?.let { view ->
            view.text = discountedPrice ?: ""
        }

        // 描述文案
        if (skuDetail.isRecurring) {
            (findCachedView(R.id.dialog_time_payment_description) as? TextView)?.let { view ->
                val context = context
                // Recurring SKUs get a description built from the renewal date, the undiscounted
                // skuDetail.price and the way's name. The text stays blank if the fragment has no
                // context.
                view.text = if (context == null) {
                    ""
                } else {
                    context.getString(
                        R.string.dialog_payment_description,
                        renewalDate,
                        skuDetail.price ?: "",
                        paymentWayName
                    )
                }
            }

            // 描述文案
            findCachedView(R.id.dialog_time_payment_description)?.visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.dialog_time_payment_description) as? TextView)?.let { view ->
                view.text = ""
            }
            // Non-recurring SKUs have the description cleared and removed from the layout.
            findCachedView(R.id.dialog_time_payment_description)?.visibility = View.GONE
        }
    }

    /**
     * Only redraws the radio buttons and does not write the way back to the view model.
     */
    fun applyPaymentWay(paymentWay: PaymentWay?) {
        updatePaymentRadioButtons(paymentWay)
    }
}
