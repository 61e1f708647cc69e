/*
 * Mutable holder for a page of rooms, its pagination and a refresh flag; every field defaults
 * unset.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.obnevio.eldaren.repository.network.body.Pagination

@Keep
data class FollowRoomResult(
    var isRefresh: Boolean = false,
    var items: List<SolviraRoomInfo>? = null,
    var page: Pagination? = null
)
