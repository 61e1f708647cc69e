/*
 * Holds a nullable integer total whose constructor default is zero rather than null.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class CollectionItemCountWithoutTagResponse(
    val total: Int? = 0,
)
