/*
 * Page-number paging state; for example, page 2 of size 20 with total 45 gives 40 < 45, so hasMore
 * is true.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class Paging(var pageNumber: Int = 1, var pageSize: Int = 20, var total: Int = 0) {

    fun nextPageNo() = pageNumber + 1

    val isFirstPage: Boolean
        get() = pageNumber == 1

    fun hasMore(): Boolean = pageNumber * pageSize < total

    fun showNoMore(): Boolean = total > pageSize && !hasMore()
}
