package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import oe.a_2

@Keep
data class ChannelResponse(
        @a_2("pagination") val pagination: NotePagination,
        @a_2("blogNote") val blogNote: List<NoteFeedsItem>,
        @a_2("commonResponse") val commonResponse: ChannelCommonResponse)
