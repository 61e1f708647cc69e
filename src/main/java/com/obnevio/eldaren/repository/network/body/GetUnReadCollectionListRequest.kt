package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 获取未读收藏列表的请求入参
 */
@Keep
data class GetUnReadCollectionListRequest(
    val unReadDays: Int = 0,
    val totalCount: Int = 2,
)
