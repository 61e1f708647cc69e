/*
 * Carries collection guid, item guid and share type, each nullable and null by default.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class CollectionItemShareUrlRequest(
    val collectionGuid: String? = null,
    val itemGuid: String? = null,
    val shareType: Int? = null,
)
