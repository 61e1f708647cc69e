/*
 * Holds four nullable string amounts: a plain and a discounted value for each of alipay and wxpay.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KCreditAmount : Serializable {

    var alipay: String? = null
    var wxpay: String? = null
    var alipayDiscountedValue: String? = null
    var wxpayDiscountedValue: String? = null

}
