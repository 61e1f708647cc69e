/*
 * Holds an optional search keyword that is null by default, sent as a request body.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class CollectionItemCountWithoutTagRequest(
    val keyword: String? = null,
)
