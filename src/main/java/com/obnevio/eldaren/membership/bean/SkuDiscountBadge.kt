/*
 * Ties a skuCode to a discount text and a fallback text, each of them nullable.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDiscountBadge : Serializable {
    var skuCode: String? = null
    var discount: SkuDiscountText? = null
    var fallback: SkuDiscountText? = null

}
