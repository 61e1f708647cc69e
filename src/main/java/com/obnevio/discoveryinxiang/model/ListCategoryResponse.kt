/*
 * Category list response: mine holds bare integer ids, default holds full CategoryInfo entries,
 * and commonResponse carries the shared status.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

const val MAX_DAY = 30

@Keep
data class ListCategoryResponse(
    @SerializedName("mine") val mine: List<Int>,
    @SerializedName("default") val default: List<CategoryInfo>,
    @SerializedName("commonResponse") val commonResponse: ChannelCommonResponse
)
