/*
 * Places an order for the product code from the intent, then pays it from the wallet balance; a
 * successful balance payment leads to a status query whose answer arrives through the listener
 * methods of OrderPollingActivity. An unpaid order is asked for again by the base class until
 * maxPollCount is used up, then reported as an error. The pay button stays disabled for the whole
 * attempt and comes back only on error or cancel.
 */
package com.obnevio.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.reply.model.Order

/**
 * Buys one product (a material, a font, a template) with the wallet balance. The result goes back
 * as RESULT_OK with result_production_code and result_payment_status ("PAID" once paid).
 */
class WalletPaymentActivity : OrderPollingActivity() {

    private var productCode: String? = null
    private var payButton: View? = null

    override fun getLayoutId() = R.layout.activity_wallet_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is missing; it then goes to createOrder as a null skuCode.
        productCode = intent.getStringExtra(EXTRA_PRODUCT_CODE)
        findViewById<TextView>(R.id.wallet_payment_description).text = intent.getStringExtra(EXTRA_DESCRIPTION)
        findViewById<TextView>(R.id.wallet_payment_balance).text = WalletManager.getInstance().formattedNonITunesBalance
        payButton = findViewById(R.id.wallet_payment_button)
        payButton?.setOnClickListener { pay() }
    }

    private fun pay() {
        // Disabled so a second tap can't place a second order while this one is in flight; success
        // finishes the screen instead of re-enabling it.
        payButton?.isEnabled = false
        // Each attempt starts a fresh poll budget: with maxPollCount 3, an unpaid order is asked
        // for at most three more times, a second apart, and the fourth unpaid reply becomes
        // onPayError.
        pollCount = 0
        // The status reply goes to whichever listener WalletManager2 holds when it arrives, so
        // this screen is set before the order is placed; the base onDestroy clears it.
        WalletManager2.getInstance().setPaymentResultListener(this)
        WalletManager2.getInstance().createOrder(productCode, null, null, null, null,
                object : WalletManager2.OrderCallback {
                    override fun onOrderCreated(result: OrderResult) {
                        val orderNumber = result.order?.orderNumber
                        // An order without a number can't be paid, so it is handled as a failed
                        // order.
                        if (orderNumber.isNullOrEmpty()) {
                            onOrderFailed()
                        } else {
                            // The order number is kept by WalletManager2 for the status queries
                            // that follow.
                            WalletManager2.getInstance().payWithBalance(orderNumber)
                        }
                    }

                    override fun onOrderFailed() {
                        // Failure shows a toast and re-enables the button; nothing is retried.
                        onPayError(null)
                    }
                })
    }

    override fun onPaySuccess(order: Order?) {
        // The status comes from the server's order and falls back to "PAID" when the order or its
        // status is null.
        setResult(RESULT_OK, Intent()
                .putExtra("result_production_code", productCode)
                .putExtra("result_payment_status", order?.status ?: "PAID"))
        finish()
    }

    override fun onPayError(msg: String?) {
        // Lets the user try again with a new order.
        payButton?.isEnabled = true
        ToastUtils.showLong(R.string.yx_payment_failed)
    }

    override fun onCancel() {
        payButton?.isEnabled = true
        ToastUtils.showLong(R.string.yx_payment_cancelled)
    }

    companion object {
        private const val EXTRA_PRODUCT_CODE = "product_code"
        private const val EXTRA_DESCRIPTION = "description"

        @JvmStatic
        fun createIntent(context: Context, productCode: String?, description: String?): Intent =
                Intent(context, WalletPaymentActivity::class.java)
                        .putExtra(EXTRA_PRODUCT_CODE, productCode)
                        .putExtra(EXTRA_DESCRIPTION, description)

        /**
         * Same intent as createIntent; the title goes into the description extra.
         */
        @JvmStatic
        fun buildIntent(context: Context, productCode: String?, title: String?): Intent =
                createIntent(context, productCode, title)
    }
}
