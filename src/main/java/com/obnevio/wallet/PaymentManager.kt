package com.obnevio.wallet

import android.app.Activity
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import org.json.JSONObject

/**
 * The resource-pack payment screen's view of the wallet: places and pays orders through
 * [WalletManager2] and reports the outcome to the registered [PaymentListener].
 */
class PaymentManager private constructor() {

    /** Told what the pay channel takes to pay an order, or that it could not be had. */
    interface OrderCallback {
        fun onOrderCreated(orderWithPayInfo: OrderWithPayInfo)
        fun onFailure()
    }

    /** Told how a payment ended; pollPaymentStatus when the order is not paid yet. */
    interface PaymentListener {
        fun onUpgradeSuccess(order: Order)
        fun onPaymentError(error: String?)
        fun onCancel()
        fun pollPaymentStatus()
    }

    private var listener: PaymentListener? = null

    fun addPaymentListener(listener: PaymentListener) {
        this.listener = listener
        WalletManager2.getInstance().setPaymentResultListener(object : WalletManager2.PaymentResultListener {
            override fun onPaySuccess(order: Order?) {
                this@PaymentManager.listener?.onUpgradeSuccess(order ?: Order())
            }

            override fun onPayError(msg: String?) {
                this@PaymentManager.listener?.onPaymentError(msg)
            }

            override fun onCancel() {
                this@PaymentManager.listener?.onCancel()
            }

            override fun onPollOrderStatus() {
                this@PaymentManager.listener?.pollPaymentStatus()
            }
        })
    }

    /** Places an order for the SKU; [callback] hears the order, or that placing it failed. */
    fun purchaseSku(skuCode: String?, offerCode: String?, redemptionCode: String?, promoCode: String?,
                    source: String?, callback: WalletManager2.OrderCallback) {
        WalletManager2.getInstance().createOrder(skuCode, offerCode, redemptionCode, promoCode, source, callback)
    }

    /** Asks what the pay channel [payType] takes to pay order [orderNumber]. */
    fun createOrder(orderNumber: String?, offerCode: String?, payType: Int, callback: OrderCallback) {
        WalletManager2.getInstance().pay(orderNumber, offerCode, payType, object : WalletManager2.PaymentResultCallback {
            override fun onResult(orderWithPayInfo: OrderWithPayInfo?) {
                if (orderWithPayInfo == null) callback.onFailure() else callback.onOrderCreated(orderWithPayInfo)
            }

            override fun onFailed() {
                callback.onFailure()
            }
        })
    }

    fun payWithWechat(activity: Activity, payInfo: PayInfo) = WalletManager2.getInstance().payWithWechat(activity, payInfo)

    fun payWithAlipay(activity: Activity, json: JSONObject) = WalletManager2.getInstance().payWithAlipay(activity, json)

    fun payWithAlipaySign(activity: Activity, json: JSONObject) = WalletManager2.getInstance().payWithAlipaySign(activity, json)

    fun payByBalance(orderNumber: String?) = WalletManager2.getInstance().payWithBalance(orderNumber)

    /** Asks the paying order's state; the answer reaches the listener. */
    fun pollStatus(offerCode: String?) = WalletManager2.getInstance().queryOrderStatus(offerCode)

    companion object {
        private val INSTANCE = PaymentManager()

        @JvmStatic
        fun getInstance(): PaymentManager = INSTANCE
    }
}
