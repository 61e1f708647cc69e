package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 获取收藏内容
 * @param itemGuid String 收藏的guid
 * @param content String 内容
 * @param contentSyncTime Long? 内容更新时间
 * @constructor
 */
@Keep
data class GetSolviraContentResponse(
    val itemGuid: String,
    val content: String,
    val contentSyncTime: Long?,
) {
    // 不输出 content
    override fun toString(): String =
        "GetCollectionContentResponse(itemGuid='$itemGuid', contentSyncTime=$contentSyncTime)"
}
