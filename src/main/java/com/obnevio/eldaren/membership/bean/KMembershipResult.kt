/*
 * Pairs nullable tier data with nullable sku data, and either may be absent.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KMembershipResult : Serializable {
    var tierData: KTierData? = null
    var skuData: KSkuData? = null
}
