/*
 * Groups three nullable IncentiveModel values under the keys alipay, balancepay and wxpay, and any
 * of them may stay null.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import com.evernote.ui.new_tier.IncentiveModel
import java.io.Serializable

@Keep
class KIncentive : Serializable {

    var alipay: IncentiveModel? = null
    var balancepay: IncentiveModel? = null
    var wxpay: IncentiveModel? = null

}
