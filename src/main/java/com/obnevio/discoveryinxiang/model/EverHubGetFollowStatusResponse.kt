/*
 * Follow status between two users, added to the common response fields.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

@Keep
data class EverHubGetFollowStatusResponse(
        val isFollowed: Boolean,
        val isFollowing: Boolean
): CommonResponseBean()
