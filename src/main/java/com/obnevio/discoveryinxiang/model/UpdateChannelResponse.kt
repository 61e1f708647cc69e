package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import oe.a_2

@Keep
data class UpdateChannelResponse(
    @a_2("commonResponse") val commonResponse: ChannelCommonResponse
)
