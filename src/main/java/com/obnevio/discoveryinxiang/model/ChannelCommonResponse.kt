package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import oe.a_2

@Keep
data class ChannelCommonResponse(
        @a_2("commonCode") val commonCode: String,
        @a_2("msg") val msg: String
) {
    fun getSuccess(): Boolean {
        // Any commonCode other than the success flag counts as failure.
        return ResponseCode.SUCCESS.flag == commonCode
    }
}
