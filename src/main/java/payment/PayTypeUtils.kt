package payment

import com.evernote.Evernote
import com.obnevio.eldaren.R

/** Display names of payment channels. */
object PayTypeUtils {
    /** The name shown for an order paid through [payType]; balance payments show the balance-pay text without an amount. */
    @JvmStatic
    fun getPayTypeName(payType: PayChannel?): String {
        val context = Evernote.getAppContext()
        return when (payType) {
            PayChannel.WXPAY_APP, PayChannel.WXPAY_APP_RECURRING, PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN ->
                context.getString(R.string.yx_wechat_payment_way)
            PayChannel.BALANCE_NON_ITUNES, PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN ->
                context.getString(R.string.pay_by_balance_cost, "")
            else -> context.getString(R.string.yx_alipay_payment_way)
        }
    }
}
