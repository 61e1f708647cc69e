/*
 * Carries a single required, non-null collection guid as a request body.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class CollectionShareUrlRequest(
    val collectionGuid: String,
)
