/*
 * One order history entry mapped by Gson, where the JSON key title fills name and payType is read
 * as a PayChannel.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import payment.PayChannel
import com.google.gson.annotations.SerializedName

@Keep
data class OrderHistoryInfo(
    @SerializedName("title")
    var name: String,
    @SerializedName("createdTime")
    var createdTime: Long,
    @SerializedName("orderNumber")
    var orderNumber: String,
    @SerializedName("chargedPrice")
    var chargedPrice: Long,
    @SerializedName("payType")
    var payType: PayChannel
)
