/*
 * Wraps one non-null list of category tags in an immutable data class.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class GetCategoryTagsResponse(val categoryTags: List<SysCategoryTags>)
