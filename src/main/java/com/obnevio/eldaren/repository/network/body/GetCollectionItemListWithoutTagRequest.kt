/*
 * Request body for a keyword item search with paging; sorts stay null unless set.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class GetCollectionItemListWithoutTagRequest(
    val keyword: String = "",
    val page: Pagination = Pagination(),
    var sorts: List<Sorting>? = null
)
