package payment

import com.evernote.Evernote
import com.obnevio.eldaren.R

/** Display names of payment channels. */
object PayTypeUtils {
    /** The name shown for an order paid through [payType]. */
    @JvmStatic
    fun getPayTypeName(payType: PayChannel?): String {
        val res = when (payType) {
            PayChannel.WXPAY_APP, PayChannel.WXPAY_APP_RECURRING, PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN -> R.string.payment_cb_wechat
            PayChannel.BALANCE_NON_ITUNES, PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN -> R.string.payment_cb_balance
            else -> R.string.payment_cb_alipay
        }
        return Evernote.getAppContext().getString(res)
    }
}
