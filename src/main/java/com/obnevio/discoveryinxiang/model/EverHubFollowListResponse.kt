/*
 * One page of followers; both the list and pagination may be null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class EverHubFollowListResponse(val follower: ArrayList<EverHubFollowUser>?, val pagination: NotePagination?)
