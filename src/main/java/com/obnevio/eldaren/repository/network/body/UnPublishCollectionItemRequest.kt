/*
 * Identifies an item by a required GUID and its collection by a nullable one.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class UnPublishCollectionItemRequest(
    val collectionGuid: String?,
    val itemGuid: String
)
