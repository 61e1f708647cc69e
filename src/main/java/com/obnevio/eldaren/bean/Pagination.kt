/*
 * Cursor paging with 20 items per page by default, advanced through pageBreak.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class Pagination (
    val pageSize: Int = 20,
    /**
     * 首次请求不加pageBreak, 每次都可以携带返回的 pageBreak ，分页获取数据
     */
    var pageBreak: String = ""
)
