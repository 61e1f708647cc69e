/*
 * Carries a single required item guid as a request body.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class DeleteSolviraRequest(
    val itemGuid: String
)
