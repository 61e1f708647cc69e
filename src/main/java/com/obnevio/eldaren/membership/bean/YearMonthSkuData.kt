/*
 * Serializable holder for an optional yearly SKU, an optional monthly SKU and a selectable flag.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class YearMonthSkuData : Serializable {
    var yearSku: KSkuDetail? = null
    var monthSku: KSkuDetail? = null
    var selectable = true
}
