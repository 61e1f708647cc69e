/*
 * Response body holding a nullable room info list and its pagination.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.obnevio.eldaren.bean.SolviraRoomInfo

import com.google.gson.annotations.SerializedName

@Keep
class RoomListResponse {
    var collectionInfos: List<SolviraRoomInfo>? = null

    /**
     * Gson reads this field from either page or paging, and writes it as page.
     */
    @SerializedName(value = "page", alternate = ["paging"])
    var page: Pagination? = null
}
