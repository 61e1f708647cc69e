/*
 * Names the item whose content is wanted, by a guid that cannot be null.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class GetSolviraContentRequest(
    val itemGuid: String
)
