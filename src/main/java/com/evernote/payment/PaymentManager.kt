package com.evernote.payment

import android.app.Activity
import com.evernote.client.AppAccountInfo
import com.google.gson.Gson
import com.obnevio.wallet.WalletManager2
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import com.obnevio.wxapi.WechatApiHolder
import org.json.JSONException
import org.json.JSONObject
import payment.PayChannel
import w7.PaymentCallback

/**
 * Pays an account tier SKU with WeChat or Alipay, once or recurring, through the wallet's orders:
 * the order is placed for the SKU, paid through the channel's app, and counted paid only when the
 * server's order state says so. How it ends goes to the [PayCallback] of the payment in progress.
 */
class PaymentManager private constructor(private val accountInfo: AppAccountInfo) {

    private var callback: PayCallback? = null
    private var recurring = false

    /** Forwards the wallet's outcome of the order being paid to [callback]. */
    private val walletCallback = object : PaymentCallback {
        override fun onCancel() {
            finish()?.onPayCancel()
        }

        override fun onFailed(message: String?) {
            finish()?.onPayResult("", message ?: "")
        }

        override fun onRetry() {
            callback?.onPoll()
        }

        override fun onPayed(order: Order?) {
            finish()?.onPaySuccess(OrderResult2.of(order, recurring))
        }

        override fun showNetError() {
            callback?.onPoll()
        }
    }

    fun getWechatAppId(): String = WechatApiHolder.APP_ID

    /** True when no WeChat payment of this manager waits for its answer. */
    fun isWechatPayIdle(): Boolean = callback == null

    fun wechatPay(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, sku, null, productCodes, PayChannel.WXPAY_APP, callback)

    fun wechatSignPay(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, sku, null, productCodes, PayChannel.WXPAY_APP_RECURRING, callback)

    fun alipayPay(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, sku, null, productCodes, PayChannel.ALIPAY_APP, callback)

    fun alipaySignPay(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, sku, null, productCodes, PayChannel.ALIPAY_APP_RECURRING, callback)

    fun payWeChatOneTime(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        wechatPay(activity, sku, productCodes, priceIncrease, callback)

    fun payWeChatRecurring(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        wechatSignPay(activity, sku, productCodes, priceIncrease, callback)

    fun payAliPayOneTime(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        alipayPay(activity, sku, productCodes, priceIncrease, callback)

    fun payAliPayRecurring(activity: Activity, sku: String?, productCodes: String?, priceIncrease: Boolean, callback: PayCallback) =
        alipaySignPay(activity, sku, productCodes, priceIncrease, callback)

    /** Old tier page: pays the order of an offer. */
    fun alipayPay(activity: Activity, offerCode: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, null, offerCode, null, PayChannel.ALIPAY_APP, callback)

    fun alipayRecurringPay(activity: Activity, offerCode: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, null, offerCode, null, PayChannel.ALIPAY_APP_RECURRING, callback)

    fun wechatPay(activity: Activity, offerCode: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, null, offerCode, null, PayChannel.WXPAY_APP, callback)

    fun wechatRecurringPay(activity: Activity, offerCode: String?, priceIncrease: Boolean, callback: PayCallback) =
        pay(activity, null, offerCode, null, PayChannel.WXPAY_APP_RECURRING, callback)

    /** An offer that costs nothing: the order is placed and its state asked for, with no payment app. */
    fun placeFreeOrder(activity: Activity, offerCode: String?, payCallback: PayCallback) {
        callback = payCallback
        recurring = false
        val wallet = WalletManager2.getInstance()
        wallet.registerCallback(walletCallback)
        wallet.createOrder(null, offerCode, null, null, null, object : WalletManager2.OrderCallback {
            override fun onOrderCreated(result: OrderResult) {
                wallet.requestOrder(offerCode)
            }

            override fun onOrderFailed() {
                finish()?.onPayResult("", "")
            }
        })
    }

    fun retryAlipay() = WalletManager2.getInstance().requestOrder(null)

    fun retryWechat() = WalletManager2.getInstance().requestOrder(null)

    /** True while a payment waits for its answer. */
    fun isPaymentInProgress(): Boolean = callback != null

    /** A payment counts as confirmed only once the server's order state said so, which ends it. */
    fun isPaymentConfirmed(): Boolean = false

    /** Nothing is left to do: a confirmed payment was already reported. */
    fun handlePaymentConfirmed() {}

    /** Back from the payment app with no answer: the server is asked for the order's state. */
    fun handlePaymentUnconfirmed() = WalletManager2.getInstance().requestOrder(null)

    /** Asks the server again for the state of the order last paid. */
    fun recheckPurchases() = WalletManager2.getInstance().requestOrder(null)

    /** Asks the server for the state of the order being paid. */
    fun queryWechatSignResult() = WalletManager2.getInstance().requestOrder(null)

    fun pollWeChatOrder() = WalletManager2.getInstance().requestOrder(null)

    fun queryWeChatOrder() = WalletManager2.getInstance().requestOrder(null)

    fun queryAliPayOrder() = WalletManager2.getInstance().requestOrder(null)

    /** WeChat says it paid: the order counts as paid only once the server's state says so. */
    fun onWechatPaySuccess() = WalletManager2.getInstance().requestOrder(null)

    fun onWechatPayCancel() {
        finish()?.onPayCancel()
    }

    fun onWechatPayFailed(code: String, message: String?) {
        finish()?.onPayResult(code, message ?: "")
    }

    private fun pay(activity: Activity, sku: String?, offerCode: String?, productCodes: String?, channel: PayChannel, payCallback: PayCallback) {
        callback = payCallback
        recurring = channel == PayChannel.WXPAY_APP_RECURRING || channel == PayChannel.ALIPAY_APP_RECURRING
        val wallet = WalletManager2.getInstance()
        wallet.registerCallback(walletCallback)
        wallet.createOrder(sku, offerCode, null, null, productCodes, object : WalletManager2.OrderCallback {
            override fun onOrderCreated(result: OrderResult) {
                wallet.pay(result.order?.orderNumber, offerCode, channel.payType(), object : WalletManager2.PaymentResultCallback {
                    override fun onResult(orderWithPayInfo: OrderWithPayInfo) {
                        try {
                            when (channel) {
                                PayChannel.WXPAY_APP ->
                                    wallet.payWithWechat(activity, Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java))
                                PayChannel.WXPAY_APP_RECURRING -> wallet.payWithWechatSign(activity, JSONObject(orderWithPayInfo.payInfo))
                                PayChannel.ALIPAY_APP -> wallet.payWithAlipay(activity, JSONObject(orderWithPayInfo.payInfo))
                                else -> wallet.payWithAlipaySign(activity, JSONObject(orderWithPayInfo.payInfo))
                            }
                        } catch (e: JSONException) {
                            finish()?.onPayResult("", e.message ?: "")
                        }
                    }

                    override fun onFailed() {
                        finish()?.onPayResult("", "")
                    }
                })
            }

            override fun onOrderFailed() {
                finish()?.onPayResult("", "")
            }
        })
    }

    /** Ends the payment in progress and gives its callback. */
    private fun finish(): PayCallback? {
        WalletManager2.getInstance().unregisterCallback(walletCallback)
        val current = callback
        callback = null
        return current
    }

    companion object {
        private var instance: PaymentManager? = null

        /** The manager of the account; a new account gets a new manager. */
        @JvmStatic
        @Synchronized
        fun getInstance(accountInfo: AppAccountInfo): PaymentManager {
            val current = instance
            if (current != null && current.accountInfo === accountInfo) return current
            return PaymentManager(accountInfo).also { instance = it }
        }
    }
}
