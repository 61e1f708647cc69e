/*
 * Request for a page of notices: page size and a createTimeBegin bound.
 */
package com.obnevio.eldaren.notice.model

import androidx.annotation.Keep

@Keep
data class NoticeRequestModel(
    val pageSize: Int,
    val createTimeBegin: Long
)
