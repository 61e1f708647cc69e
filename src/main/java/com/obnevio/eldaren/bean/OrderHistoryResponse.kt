/*
 * Order history reply with a status code and message alongside the list of orders, keyed by
 * matching JSON names.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderHistoryResponse(
        @SerializedName("code")
        val code: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("orders")
        val orders: List<OrderHistoryInfo>
)
