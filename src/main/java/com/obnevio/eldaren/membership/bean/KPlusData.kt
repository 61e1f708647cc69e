/*
 * Describes one service level's offer, with selection flags, an optional promotion name and
 * separate oneTime and recurring YearMonthSkuData.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KPlusData : Serializable {
    var serviceLevel: Int = 0
    var selectable: Boolean = false
    var defaultSelected: Boolean = false
    var promotionName: String? = null
    /**
     * Either term may be null, so check each one before reading it.
     */
    var oneTime: YearMonthSkuData? = null
    var recurring: YearMonthSkuData? = null

}
