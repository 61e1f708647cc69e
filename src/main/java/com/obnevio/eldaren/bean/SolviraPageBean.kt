package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class SolviraPageBean<T : Any>(
        //总条数
        var totalSize: Int,
        //当前页码
        var currentPageNo: Int,
        //总页数
        var totalPageNum: Int,
        //每页大小
        var pageSize: Int,
        //本页数据
        var datas: List<T>?
) {
    /**
     * Only a page number below the last page reports more.
     */
    fun hasMore() = currentPageNo < totalPageNum

    /**
     * Page zero and any lower number also count as the first page.
     */
    fun isFirstPage() = currentPageNo <= 1

    fun nextPageNo() = currentPageNo + 1
}
