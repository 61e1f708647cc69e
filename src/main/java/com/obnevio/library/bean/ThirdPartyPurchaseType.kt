package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether a third-party material is free, must be bought, or has been bought.
 */
enum class ThirdPartyPurchaseType(val id: Int) {
    @SerializedName("0")
    FREE(0),
    @SerializedName("1")
    NEED_PURCHASE(1),
    @SerializedName("2")
    PURCHASED(2)
}
