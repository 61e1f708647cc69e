/*
 * Immutable filter of tag GUIDs, keyword, optional collection and recommend flag; only page lacks
 * a default, so every caller must pass it.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class ListSquareCollectionItemsRequest(
    val categoryTagGuids: String = "",
    val keyword: String = "",
    val collectionGuid: String? = null,
    val recommend: Boolean = false,
    // the bean-package pagination, not this package's Pagination
    val page: com.obnevio.eldaren.bean.Pagination
)
