/*
 * Wraps the single nullable plus offer, so callers must null-check twice.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KSkuData : Serializable {
    var plus: KPlusData? = null
}
