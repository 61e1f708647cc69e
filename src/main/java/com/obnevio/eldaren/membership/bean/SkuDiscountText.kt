/*
 * Holds one text in two variants keyed zh and en, both nullable.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDiscountText : Serializable {
    var zh: String? = null
    var en: String? = null
}
