package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 获取回顾收藏列表的请求入参
 */
@Keep
data class GetReviewCollectionListRequest(
    val totalCount: Int = 4,
    val collectionTimeStart: Long = 0,
    val collectionTimeEnd: Long = 0,
)
