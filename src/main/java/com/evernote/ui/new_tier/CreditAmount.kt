package com.evernote.ui.new_tier

import android.text.TextUtils
import androidx.annotation.Keep
import java.io.Serializable

/** The credit left from the current plan that an upgrade deducts, per payment way (text amounts). */
@Keep
class CreditAmount : Serializable {
    @JvmField var alipay: String? = null
    @JvmField var wxpay: String? = null
    @JvmField var alipayDiscountedValue: String? = null
    @JvmField var wxpayDiscountedValue: String? = null

    fun isCredited(isWeChat: Boolean): Boolean = !TextUtils.isEmpty(getCreadit(isWeChat))

    fun getCreadit(isWeChat: Boolean): String = (if (isWeChat) wxpay else alipay) ?: ""
}
