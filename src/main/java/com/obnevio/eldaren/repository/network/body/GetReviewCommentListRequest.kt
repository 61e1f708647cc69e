package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 获取回顾评论列表的请求入参
 */
@Keep
data class GetReviewCommentListRequest(
    val totalCount: Int = 3,
    val collectionTimeStart: Long,
    val collectionTimeEnd: Long,
)
