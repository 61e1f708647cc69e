/*
 * Wraps a nullable list of per-sku badges, so null and empty are different states.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuListDiscountBadge : Serializable {
    var discountInfo: List<SkuDiscountBadge>? = null
}
