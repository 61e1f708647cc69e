/*
 * Fills a tracker param builder with category mine_guide, action show and page guidance, so it can
 * be passed as a track block.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal object MineGuideShowTracking : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "mine_guide"
        builder.action = "show"
        builder.page = "guidance"
    }
}
