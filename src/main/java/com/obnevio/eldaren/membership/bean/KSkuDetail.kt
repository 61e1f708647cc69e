/*
 * Describes one purchasable sku: its code, level and term, display strings for price and renewal,
 * selection flags and priority, plus nested credit, incentive and real price data.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import com.evernote.ui.new_tier.IncentiveListModel
import java.io.Serializable

@Keep
class KSkuDetail : Serializable {
    var skuCode: String? = null
    var serviceLevel: Int = 0
    var term: String? = null
    /**
     * The three flags are independent and all start false.
     */
    var selectable: Boolean = false
    var defaultSelected: Boolean = false
    var selected: Boolean = false
    var price: String? = null
    var priceAsMonthlyAmount: String? = null
    var productName: String? = null
    var renewalDate: String? = null
    var displayPriority: Int = 0
    var isRecurring: Boolean = false

    /**
     * These nested objects stay null until filled.
     */
    var creditAmount: KCreditAmount? = null
    var incentive: IncentiveListModel? = null
    var realPrice: KRealPrice? = null
}
