package com.obnevio.paywall.discount.bean

import androidx.annotation.Keep

/**
 * The new-user discount of remote config: for how many days after sign-up it holds, the account
 * type it upgrades to ("pro" or "premium"), its promotion code and its banner icon.
 */
@Keep
class PayWallDiscountNewUserBean {
    var days: Int = 0
    var targetAccountType: String? = null
    var promotionCode: String? = null
    var icon: Icon? = null

    @Keep
    class Icon {
        var x3: Image? = null
    }

    /** The icon's image for the light and the dark theme. */
    @Keep
    class Image {
        var light: String = ""
        var dark: String = ""
    }
}
