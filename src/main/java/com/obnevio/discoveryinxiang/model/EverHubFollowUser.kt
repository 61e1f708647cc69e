/*
 * One entry in a follow list, with its blog user defaulting to null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowUser(val blogUser: BlogUser? = null,
                             val isFollowed: Boolean,
                             val isFollowing: Boolean,
                             val isViewer: Boolean)
