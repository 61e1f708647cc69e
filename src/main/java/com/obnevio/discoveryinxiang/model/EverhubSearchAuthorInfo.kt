/*
 * Search result holding the matched blog users and the pagination that goes with them.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverhubSearchAuthorInfo(
    val blogUser: ArrayList<EverhubSearchBlogUser>,
    val pagination: NotePagination
)
