package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 归档条目的请求入参
 */
@Keep
data class SolviraArchiveRequest(
    val itemGuid: String,
    val isArchive: Boolean
)
