package com.evernote.ui.new_tier

import androidx.annotation.Keep
import java.io.Serializable

/** The price actually charged for one SKU, in cents, per payment way; 0 means the way is not offered. */
@Keep
class SkuRealPrice : Serializable {
    @JvmField var alipay: Int = 0
    @JvmField var wxpay: Int = 0
    @JvmField var balancepay: Int = 0

    fun getPriceByPaymentWay(way: PaymentWay): Int = when (way) {
        PaymentWay.ALI_PAY -> alipay
        PaymentWay.WX_PAY -> wxpay
        PaymentWay.BALANCE_PAY -> balancepay
        else -> 0
    }
}
