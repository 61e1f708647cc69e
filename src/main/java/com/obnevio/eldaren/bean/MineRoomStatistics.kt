/*
 * Mutable counters for the user's own room, each starting at zero until filled in.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class MineRoomStatistics(
    var subscribeTotal: Long = 0,
    var readTotal: Long = 0,
    /**
     * 我收藏条目的数量
     */
    var itemTotal: Long = 0,
    var itemLikeTotal: Long = 0,
    var itemFavoriteTotal: Long = 0,
    var subscribeOtherCollectionTotal: Long = 0
)
