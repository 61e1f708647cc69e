/*
 * Carries a collection GUID and an item GUID; @Keep keeps field names through shrinking.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class LikeCollectionItemRequest(
    val collectionGuid: String,
    val itemGuid: String
)
