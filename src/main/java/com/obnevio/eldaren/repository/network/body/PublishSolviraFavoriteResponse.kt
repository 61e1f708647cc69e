/*
 * Response body that returns an item guid, two totals and a content sync time.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class PublishSolviraFavoriteResponse(
    val itemGuid: String,
    val itemTotal: Int,
    val archiveTotal: Int,
    val contentSyncTime: Long
)
