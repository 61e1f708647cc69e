package w7

import com.obnevio.wallet.request.reply.model.Order

/** Told how a payment ended: paid, cancelled, failed, retried, or no network. */
interface PaymentCallback {
    fun onCancel()
    fun onFailed(message: String?)
    fun onRetry()
    fun onPayed(order: Order?)
    fun showNetError()
}
