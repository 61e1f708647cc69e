/*
 * Pairs one required item guid with a required list of comment guids.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class DeleteSolviraCommentRequest(
        val itemGuid: String,
        val commentGuid: List<String>,
)
