/*
 * Request body asking for an item's tags, by its guid and newlyTagNum.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class SolviraGetTagsRequest(
    val itemGuid: String,
    val newlyTagNum: Int
)
