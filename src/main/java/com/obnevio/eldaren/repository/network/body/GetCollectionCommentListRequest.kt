/*
 * Defaults to an empty keyword, descending order, null tag ids and a fresh Paging.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.obnevio.eldaren.bean.Paging
import solvira.SortOrder

@Keep
data class GetCollectionCommentListRequest(
    val keyword: String = "",
    val order: SortOrder = SortOrder.DESC,
    val tagIds: List<Long>? = null,
    val page: Paging = Paging()
) {
    /**
     * An empty companion lets extensions be declared on the type itself.
     */
    companion object
}
