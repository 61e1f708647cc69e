/*
 * Wraps a list of user ids in one object, kept by @Keep.
 */
package com.obnevio.supernote.comment.data.entity

import androidx.annotation.Keep

@Keep
data class MemberIdsRequest(
    val userIds: List<Int>
)
