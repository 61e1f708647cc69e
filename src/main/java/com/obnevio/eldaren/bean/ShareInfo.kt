/*
 * Share details; every field is nullable, so callers must handle absent values.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class ShareInfo(
    val url: String?,
    val image: String?,
    val title: String?,
    val description: String?,
    val collectionGuid: String?,
    val collectionName: String?,
    val clipperSourceType: Int?
)
