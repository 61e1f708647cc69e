/*
 * Wraps one required TagKind value as the category type of a request.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import solvira.TagKind

@Keep
data class GetCategoryTagsRequest(
    val categoryType: TagKind
)
