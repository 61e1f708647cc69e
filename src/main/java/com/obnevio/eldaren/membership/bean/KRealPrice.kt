/*
 * Holds integer prices for alipay, wxpay and balancepay; an unset field reads 0, not null.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KRealPrice : Serializable {
    var alipay: Int = 0
    var wxpay: Int = 0
    var balancepay: Int = 0
}
