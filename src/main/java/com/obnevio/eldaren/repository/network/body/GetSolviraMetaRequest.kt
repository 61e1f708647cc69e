package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 收藏同步
 * @param itemGuid String 收藏guid
 * @param lastSyncTime Long 最后同步时间
 * @constructor
 */
@Keep
data class GetSolviraMetaRequest(
    val itemGuid: String,
    val lastSyncTime: Long = 0L,
)
