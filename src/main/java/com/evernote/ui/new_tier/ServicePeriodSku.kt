package com.evernote.ui.new_tier

import androidx.annotation.Keep
import java.io.Serializable

/** One buyable SKU of a tier: a period (year or month), recurring or one-time. */
@Keep
class ServicePeriodSku : Serializable {
    @JvmField var skuCode: String? = null
    /** List price text, such as "￥148". */
    @JvmField var price: String = ""
    @JvmField var priceAsMonthlyAmount: String = ""
    @JvmField var renewalDate: String? = null
    @JvmField var selectable: Boolean = false
    @JvmField var defaultSelected: Boolean = false
    @JvmField val creditAmount: CreditAmount? = null
    @JvmField var incentive: IncentiveListModel? = null
    @JvmField var realPrice: SkuRealPrice? = null
}
