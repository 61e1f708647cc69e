package com.obnevio.wallet

import android.os.Handler
import android.os.Looper
import com.evernote.ui.EvernoteFragmentActivity

/** A screen that pays a wallet order and hears its outcome; leaving it stops the polling and the listening. */
abstract class OrderPollingActivity : EvernoteFragmentActivity(), WalletManager2.PaymentResultListener {

    protected var pollCount = 0
    protected val handler = Handler(Looper.getMainLooper())

    /** The order is not paid yet: it is asked for again a second later, up to maxPollCount times. */
    override fun onPollOrderStatus() {
        if (pollCount >= WalletManager2.getInstance().maxPollCount) {
            onPayError(null)
            return
        }
        pollCount++
        handler.postDelayed({ WalletManager2.getInstance().queryOrderStatus(null) }, 1000L)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        WalletManager2.getInstance().setPaymentResultListener(null)
        super.onDestroy()
    }
}
