/*
 * Holds the SKU data of four tiers (plus, premium, pro, master); each field starts as a fresh
 * empty instance rather than null.
 */
package com.evernote.ui.new_tier

import androidx.annotation.Keep
import java.io.Serializable

/** The SKU data of each tier. */
@Keep
class ServiceLevelSkuListModel : Serializable {
    @JvmField var plus: ServiceLevelSkuData = ServiceLevelSkuData()
    @JvmField var premium: ServiceLevelSkuData = ServiceLevelSkuData()
    @JvmField var pro: ServiceLevelSkuData = ServiceLevelSkuData()
    @JvmField var master: ServiceLevelSkuData = ServiceLevelSkuData()
}
