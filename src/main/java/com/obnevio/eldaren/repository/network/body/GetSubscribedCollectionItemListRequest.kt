package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.obnevio.eldaren.bean.Pagination

/**
 * 获取订阅收藏条目列表的请求入参
 */
@Keep
data class GetSubscribedCollectionItemListRequest(
    val page: Pagination,
)
