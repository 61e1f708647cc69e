/*
 * Takes a placed order with its payment data and passes it to the WalletManager2 call that matches
 * the order's pay channel. A null order, a null channel, an unlisted channel, missing data or a
 * thrown error all end in onFailed. onFailed removes the dialog with id 7052 and shows the
 * payment-failed dialog on the activity.
 */
package com.obnevio.eldaren.activity

import com.obnevio.utils.GsonUtils
import com.obnevio.wallet.WalletManager2
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.PayInfo
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import payment.PayChannel
import strings.StringBuilders as Builders

class OrderPaymentCallback internal constructor(private val activity: KPaymentActivity, private val orderId: String) : WalletManager2.PaymentResultCallback {

    override fun onResult(orderWithPayInfo: OrderWithPayInfo?) {
        if (orderWithPayInfo == null) {
            onFailed()
            return
        }
        try {
            val payInfo = orderWithPayInfo ?: throw NullPointerException()
            val payChannel = payInfo.order?.payType
            if (payChannel != null) {
                // Five wallet calls are reachable: Alipay with a JSONObject, WeChat with a parsed
                // PayInfo, WeChat sign and Alipay sign with JSONObjects, and balance by order id.
                when (payChannel) {
                    PayChannel.ALIPAY_APP -> {  // 支付宝支付
                        // A null payInfo is rejected before JSONObject is built from it.
                        if (payInfo.payInfo == null) {
                            onFailed()
                            return
                        }
                        WalletManager2.getInstance().payWithAlipay(activity, JSONObject(payInfo.payInfo))
                    }
                    PayChannel.WXPAY_APP_RECURRING, PayChannel.WXPAY_APP -> //微信
                    {
                        // A null result from GsonUtils.fromJson is treated as payment data that
                        // cannot be used.
                        val info = GsonUtils.fromJson(payInfo.payInfo, PayInfo::class.java)
                        if (info == null) {
                            onFailed()
                            return
                        }
                        WalletManager2.getInstance().payWithWechat(activity, info)
                    }

                    PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN ->
                    {
                        // A JSONException in this branch is handled here. In the other JSON
                        // branches it reaches the outer catch, which also ends in onFailed.
                        try {
                            WalletManager2.getInstance().payWithWechatSign(activity, JSONObject(payInfo.payInfo))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            onFailed()
                        }
                    }

                    PayChannel.ALIPAY_APP_RECURRING, PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN ->
                    {
                        val jsonObject = JSONObject(payInfo.payInfo)
                        WalletManager2.getInstance().payWithAlipaySign(activity, jsonObject)
                    }

                    // Balance payment uses only the orderId given at construction; payInfo is not
                    // read.
                    PayChannel.BALANCE_NON_ITUNES ->            //余额购买
                        WalletManager2.getInstance().payWithBalance(orderId)
                    else -> onFailed()
                }
            } else {
                onFailed()
            }
        } catch (throwable: Throwable) {
            // The error message is logged only when the logger accepts level 6, but the payment
            // fails either way.
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null,
                        androidx.activity.result.MiscUtils.messageWithThrowable(throwable, Builders.startWith("placeThirdPartyOrder error:")))
            }
            onFailed()
        }
    }

    override fun onFailed() {
        activity.betterRemoveDialog(7052)
        activity.showPayFailedDialog()
    }
}
