/*
 * Request body that names a collection and an item by nullable guids.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class PublishSolviraCommonRequest(
    val collectionGuid: String?,
    val itemGuid: String?,
)
