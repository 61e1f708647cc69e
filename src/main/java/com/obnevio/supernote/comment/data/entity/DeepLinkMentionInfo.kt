/*
 * Bundles a comment guid, owner id and thread guid into one value.
 */
package com.obnevio.supernote.comment.data.entity

import androidx.annotation.Keep

@Keep
data class DeepLinkMentionInfo(
    val commentGuid: String,
    val ownerId: Int,
    val threadGuid: String
)
