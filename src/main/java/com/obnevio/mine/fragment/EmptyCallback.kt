/*
 * Passed where a promotion callback is required; its onFinished does nothing.
 */
package com.obnevio.mine.fragment

import promotion.MarketingPromotions

object EmptyCallback : MarketingPromotions.PromotionCallback {
    override fun onFinished() {
    }
}
