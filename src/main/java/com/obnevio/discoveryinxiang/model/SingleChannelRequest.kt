/*
 * Request naming one category id and the pagination page to fetch.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class SingleChannelRequest(
    val categoryId: Int,
    val pagination: NotePagination
)
