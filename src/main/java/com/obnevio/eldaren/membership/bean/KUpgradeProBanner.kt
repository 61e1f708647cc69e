/*
 * Carries four nullable strings for a banner: promo, banner and button text, plus a link.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class KUpgradeProBanner : Serializable {
    var promoContent: String? = null
    var bannerContent: String? = null
    var buttonContent: String? = null
    var bannerLink: String? = null
}
