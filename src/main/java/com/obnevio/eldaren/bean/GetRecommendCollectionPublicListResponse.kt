/*
 * Pairs a mutable list of room infos with its pagination data.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class GetRecommendCollectionPublicListResponse(
    val collections: MutableList<SolviraRoomInfo>,
    val page: Pagination
)
