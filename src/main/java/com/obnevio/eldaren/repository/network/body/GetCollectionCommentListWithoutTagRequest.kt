/*
 * Holds an empty-by-default keyword and a fresh Pagination, with no order or tag fields.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class GetCollectionCommentListWithoutTagRequest(
    val keyword: String = "",
    val page: Pagination = Pagination(),
)
