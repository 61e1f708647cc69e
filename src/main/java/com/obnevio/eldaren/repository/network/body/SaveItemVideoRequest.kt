/*
 * Request body linking an item guid to a video download URL.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class SaveItemVideoRequest(
    val itemGuid: String?,
    val downloadVideoUrl: String?
)
