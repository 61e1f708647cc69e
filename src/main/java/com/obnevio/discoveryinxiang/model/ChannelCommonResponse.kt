package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelCommonResponse(
        @SerializedName("commonCode") val commonCode: String,
        @SerializedName("msg") val msg: String
) {
    fun getSuccess(): Boolean {
        // Any commonCode other than the success flag counts as failure.
        return ResponseCode.SUCCESS.flag == commonCode
    }
}
