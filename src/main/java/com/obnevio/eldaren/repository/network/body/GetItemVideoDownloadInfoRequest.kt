/*
 * Names the item whose video download info is wanted; the guid may be null.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class GetItemVideoDownloadInfoRequest(
    val itemGuid: String?
)
