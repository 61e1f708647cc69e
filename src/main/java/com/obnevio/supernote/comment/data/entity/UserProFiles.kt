package com.obnevio.supernote.comment.data.entity

import androidx.annotation.Keep

/**
 * Reply of the public user profiles request: one entry per asked user id.
 */
@Keep
data class UserProFiles(
    val data: List<UserProFile> = emptyList()
)

@Keep
data class UserProFile(
    val userId: Int = 0,
    val nickname: String? = null,
    val avatarUrl: String? = null
)
