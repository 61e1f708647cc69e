package com.evernote.paymentNew.PayTab.request

import androidx.annotation.Keep

/** Body of the super VIP display-data request (sent as JSON). */
@Keep
class LoadAndroidDisplayDataForSuperVipRequest {
    var auth: String? = null
    var offer: String? = null
    var superPromoCode: String? = null
    var version: Int = 0
}
