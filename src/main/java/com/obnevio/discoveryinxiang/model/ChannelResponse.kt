/*
 * One page of blog note feed items for a channel, with pagination and the server status.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelResponse(
        @SerializedName("pagination") val pagination: NotePagination,
        @SerializedName("blogNote") val blogNote: List<NoteFeedsItem>,
        @SerializedName("commonResponse") val commonResponse: ChannelCommonResponse)
