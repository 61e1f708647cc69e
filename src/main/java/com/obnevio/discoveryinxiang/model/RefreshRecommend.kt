/*
 * Wraps a single flag telling whether recommendations should be refreshed.
 */
package com.obnevio.discoveryinxiang.model

data class RefreshRecommend(
    val refresh: Boolean
)
