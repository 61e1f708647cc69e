package com.obnevio.paywall.discount.bean

import androidx.annotation.Keep

/** A paywall discount as remote config gives it: its text in Chinese and English, and the promotion code it applies. */
@Keep
class PayWallDiscountBean {
    var text: Text? = null
    var promotionCode: String? = null

    @Keep
    class Text {
        var cn: String = ""
        var en: String = ""
    }
}
