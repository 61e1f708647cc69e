/*
 * Holds one page of collections with its pagination state and highlights.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class ListCollectionsResponse (
    val collections: List<SolviraRoomInfo>, val page: Pagination, val highlights: List<String>
)
