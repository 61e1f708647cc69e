/*
 * Follower, following, like-and-save and published note counts for a user, made Serializable.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class EverHubShareUserInfo(
        val userInfo: CommonUserInfo,
        val followedCount: Int,
        val followingCount: Int,
        val likeAndSaveCount: Int,
        val publishNoteCount: Int
): Serializable
