package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 保存阅读记录的请求入参
 *
 * @property itemGuid  条目guid
 * @property readingTime 阅读时长
 */
@Keep
data class SolviraSaveReadRequest(
    val itemGuid: String,
    val readingTime: Int
)
