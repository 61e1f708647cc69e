package com.evernote.ui.new_tier

import androidx.annotation.Keep
import java.io.Serializable

/** The promotion a SKU carries for one payment way. */
@Keep
class IncentiveModel : Serializable {
    /** "BONUS" for an incentive that adds time instead of lowering the price. */
    @JvmField var incentiveType: String? = null
    @JvmField var percentSaved: String = ""
    /** The amount saved as price text, as the yearly button's "save" line shows it. */
    @JvmField var amountSaved: String? = null
    /** The discount as a rate out of 10, such as "8.5". */
    @JvmField var discountedValue: String? = null
    @JvmField var discountedPrice: String? = null
    @JvmField var discountedPriceAsMonthly: String? = null
    @JvmField var promotionName: String? = null
    @JvmField var renewalDate: String? = null
    /** The bonus text (HTML) of a bonus incentive. */
    @JvmField var bonus: String? = null
    /** The period bought plus the bonus, such as "13个月". */
    @JvmField var bonusPeriodDesc: String? = null
    @JvmField var bundledProducts: BundledProducts? = null
}
