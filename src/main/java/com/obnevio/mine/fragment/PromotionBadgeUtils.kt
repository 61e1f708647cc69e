package com.obnevio.mine.fragment

/** Helpers of the mine tab's promotion badge. */
object PromotionBadgeUtils {

    /** The promotion the badge is keyed on: the first of [promotionIds], or 0 when there is none. */
    @JvmStatic
    fun promotionDot(promotionIds: List<Int>): Int = promotionIds.firstOrNull() ?: 0
}
