/*
 * Response body carrying only one nullable Long content sync time.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class SaveSolviraContentResponse(
    val contentSyncTime: Long?
)
