/*
 * Pairs an item GUID with an isRemark flag that has no default.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class SolviraStarRequest(
    val itemGuid: String,
    val isRemark: Boolean
)
