/*
 * Request body that carries the list of category ids to send.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelUpdateRequest(
        @SerializedName("categoryIds") val categoryIds: List<Int>
)
