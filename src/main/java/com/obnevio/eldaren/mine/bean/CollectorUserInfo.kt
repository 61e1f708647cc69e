/*
 * A Gson-mapped user summary that holds item and archive counts plus a nested CollectorPaywall and
 * CollectorMembership, each read from the JSON key of the same name.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.obnevio.eldaren.membership.bean.CollectorMembership

@Keep
data class CollectorUserInfo(
    @SerializedName("itemTotal")
    val itemTotal: Int,
    @SerializedName("archiveTotal")
    val archiveTotal: Int,
    @SerializedName("paywall")
    val paywall: CollectorPaywall,
    @SerializedName("membership")
    val membership: CollectorMembership
)
