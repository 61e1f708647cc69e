package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import oe.a_2

@Keep
data class ChannelUpdateRequest(
        @a_2("categoryIds") val categoryIds: List<Int>
)
