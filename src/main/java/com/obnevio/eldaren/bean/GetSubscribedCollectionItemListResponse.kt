/*
 * Pairs a mutable list of collection publish items with pagination.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class GetSubscribedCollectionItemListResponse(
    val publishItems: MutableList<CollectionPublishItem>,
    val page: Pagination
)
