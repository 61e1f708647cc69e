/*
 * Fills a tracker parameter builder with fixed values for the first showing of the explore
 * guidance page.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal object ExploreGuideTrackAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "explore_guide"
        builder.action = "show"
        builder.label = "first"
        builder.page = "guidance"
    }
}
