package com.evernote.ui.new_tier

import androidx.annotation.Keep
import java.io.Serializable

/** Products offered together with a SKU, each of which the buyer may tick. */
@Keep
class BundledProducts : Serializable {
    @JvmField var promotionTitle: String? = null
    @JvmField var promotionName: String? = null
    @JvmField var products: List<Product?>? = null

    @Keep
    class Product : Serializable {
        @JvmField var productCode: String? = null
        @JvmField var promotionName: String? = null
        @JvmField var agreementUrl: String? = null
        @JvmField var iconUrl: String? = null
        /** Display price, such as "￥10". */
        @JvmField var price: String? = null
        /** Ticked when the page opens. */
        @JvmField var selected: Boolean = false
    }
}
