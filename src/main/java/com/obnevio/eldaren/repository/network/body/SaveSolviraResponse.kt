/*
 * Response body with two non-null Int totals and a nullable Long sync time.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class SaveSolviraResponse(
    val archiveTotal: Int,
    val itemTotal: Int,
    val contentSyncTime: Long?
)
