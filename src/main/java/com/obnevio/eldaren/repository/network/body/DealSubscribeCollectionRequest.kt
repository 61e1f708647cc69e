/*
 * Pairs a required collection guid with a required boolean doSubscribe flag.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class DealSubscribeCollectionRequest(
    val collectionGuid: String,
    val doSubscribe: Boolean
)
