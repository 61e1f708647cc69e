package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName value repeats its property name, so change both together when renaming.
 */
@Keep
data class CollectorMembership(
    @SerializedName("serviceLevel") val serviceLevel: Int,
    @SerializedName("purchaseType") val purchaseType: Int,
    @SerializedName("presentSource") val presentSource: Int,
    @SerializedName("npd") val npd: Long,
    @SerializedName("paymentMode") val paymentMode: Int,
    @SerializedName("autorenewStatus") val autorenewStatus: Int
) {
}
