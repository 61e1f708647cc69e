/*
 * Converts the amount entered to cents, asks WalletManager2 for a recharge order in the chosen
 * channel, and hands the pay info it returns to WeChat or Alipay. The channel's answer leads to a
 * status query whose result comes back, as in the other OrderPollingActivity screens, through
 * onPaySuccess, onPollOrderStatus (retried up to maxPollCount) or onPayError, and an Alipay cancel
 * arrives as onCancel. Only a paid order closes the screen with RESULT_OK; failure and cancel
 * leave it open with a toast.
 */
package com.obnevio.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import org.json.JSONObject
import payment.PayChannel

/** Tops up the wallet balance by the amount entered, paid with WeChat or Alipay. */
class WalletRechargeActivity : OrderPollingActivity() {

    override fun getLayoutId() = R.layout.activity_wallet_recharge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.wallet_recharge_balance).text = WalletManager.getInstance().formattedBalance
        findViewById<TextView>(R.id.wallet_recharge_wechat).setOnClickListener { recharge(PayChannel.WXPAY_APP) }
        findViewById<TextView>(R.id.wallet_recharge_alipay).setOnClickListener { recharge(PayChannel.ALIPAY_APP) }
    }

    /** The amount entered, in yuan, as cents; 0 when none or not a number. */
    private fun amountInCents(): Long {
        val text = findViewById<EditText>(R.id.wallet_recharge_amount).text.toString()
        // Parsed as yuan and scaled, with the fraction dropped by toLong: "12.5" gives 1250,
        // "0.001" gives 0, and empty or non-numeric text gives 0.
        return ((text.toDoubleOrNull() ?: 0.0) * 100).toLong()
    }

    private fun recharge(channel: PayChannel) {
        val amount = amountInCents()
        // Zero, negative or unreadable amounts start nothing and show no message.
        if (amount <= 0) return
        // Each top-up starts a fresh poll budget for the base class's retries.
        pollCount = 0
        // Set before the request so the status answers that follow reach this screen; the base
        // onDestroy clears it.
        WalletManager2.getInstance().setPaymentResultListener(this)
        // The promo code comes from the intent extra; WalletManager2 sends it only when it is not
        // empty and keeps the new order's number for the status queries.
        WalletManager2.getInstance().recharge(amount, intent.getStringExtra(EXTRA_PROMO_CODE), channel.payType(),
                object : WalletManager2.PaymentResultCallback {
                    override fun onResult(orderWithPayInfo: OrderWithPayInfo?) {
                        val payInfo = orderWithPayInfo?.payInfo
                        // Without pay info there is nothing to hand to a channel, so it is handled
                        // like a failed request.
                        if (payInfo.isNullOrEmpty()) {
                            onFailed()
                        } else if (channel == PayChannel.WXPAY_APP) {
                            // For WeChat the pay info is the JSON of a PayInfo, whose fields fill
                            // WeChat's pay request.
                            WalletManager2.getInstance().payWithWechat(this@WalletRechargeActivity,
                                    Gson().fromJson(payInfo, PayInfo::class.java))
                        } else {
                            // For Alipay the pay info is a JSON object whose orderInfo is the
                            // signed order string; JSONObject throws if the text is not a JSON
                            // object.
                            WalletManager2.getInstance().payWithAlipay(this@WalletRechargeActivity, JSONObject(payInfo))
                        }
                    }

                    override fun onFailed() {
                        // Ends in the failure toast through onPayError.
                        onPayError(null)
                    }
                })
    }

    override fun onPaySuccess(order: Order?) {
        // No extras: the caller learns only that the top-up was paid.
        setResult(RESULT_OK)
        finish()
    }

    override fun onPayError(msg: String?) {
        // The screen stays open so the user can pick a channel again.
        ToastUtils.showLong(R.string.yx_payment_failed)
    }

    override fun onCancel() {
        ToastUtils.showLong(R.string.yx_payment_cancelled)
    }

    companion object {
        /**
         * Keys of the extras that newIntent fills.
         */
        private const val EXTRA_PROMO_CODE = "promoCode"
        private const val EXTRA_FROM_WEB_CLIPPER = "fromWebClipper"

        @JvmStatic
        fun newIntent(context: Context, promoCode: String?, fromWebClipper: Boolean): Intent =
                Intent(context, WalletRechargeActivity::class.java)
                        .putExtra(EXTRA_PROMO_CODE, promoCode)
                        .putExtra(EXTRA_FROM_WEB_CLIPPER, fromWebClipper)

        /**
         * Same intent as newIntent.
         */
        @JvmStatic
        fun createIntent(context: Context, promoCode: String?, fromWebClipper: Boolean): Intent =
                newIntent(context, promoCode, fromWebClipper)
    }
}
