package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import oe.a_2

const val MAX_DAY = 30

@Keep
data class ListCategoryResponse(
    @a_2("mine") val mine: List<Int>,
    @a_2("default") val default: List<CategoryInfo>,
    @a_2("commonResponse") val commonResponse: ChannelCommonResponse
)
