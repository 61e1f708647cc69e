/*
 * Holds one page of collection items together with its pagination data.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class ListCollectionItemsResponse(
    val items: List<CollectionPublishItem>,
    val page: Pagination,
)
