/*
 * Server status with a code and message, parsed by Gson.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelCommonResponse(
        @JvmField @SerializedName("commonCode") val commonCode: String,
        @SerializedName("msg") val msg: String
) {
    /**
     * Computed on each read; true only when commonCode equals the success flag.
     */
    val success: Boolean
        get() = ResponseCode.SUCCESS.flag == commonCode
}
