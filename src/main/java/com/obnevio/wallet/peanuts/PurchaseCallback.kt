package com.obnevio.wallet.peanuts

import com.obnevio.wallet.WalletManager2
import com.obnevio.wallet.request.orders.OrderResult

/**
 * Told when the resource-pack order is placed: its payment starts with the order number; when
 * placing fails, the order-query dialog closes and the error view shows.
 */
internal class PurchaseCallback(private val activity: ResPackPaymentActivity) : WalletManager2.OrderCallback {

    override fun onOrderCreated(result: OrderResult) {
        activity.startPaymentFlow(result.order?.orderNumber)
    }

    override fun onOrderFailed() {
        activity.betterRemoveDialog(2)
        ResPackPaymentActivity.showErrorView(activity)
    }
}
