package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep
import oe.a_2

/**
 * Each a_2 value repeats its property name, so change both together when renaming.
 */
@Keep
data class CollectorMembership(
    @a_2("serviceLevel") val serviceLevel: Int,
    @a_2("purchaseType") val purchaseType: Int,
    @a_2("presentSource") val presentSource: Int,
    @a_2("npd") val npd: Long,
    @a_2("paymentMode") val paymentMode: Int,
    @a_2("autorenewStatus") val autorenewStatus: Int
) {
}
