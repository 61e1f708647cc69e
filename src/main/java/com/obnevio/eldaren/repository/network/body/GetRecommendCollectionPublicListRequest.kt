package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.obnevio.eldaren.bean.Pagination

/**
 * 收藏监控推荐列表
 * @param categoryTagGuids String 标签guid
 * @param page [Pagination] 分页参数
 * @constructor
 */
@Keep
data class GetRecommendCollectionPublicListRequest(
    val categoryTagGuids: String = "",
    val page: Pagination,
)
