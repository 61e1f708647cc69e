/*
 * Fills a tracking builder with the fixed event for the first next click on the home guide page.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

object GuideTrackingAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "index_guide"
        builder.action = "next_click"
        builder.label = "first"
        builder.page = "guidance"
        builder.type = "click"
    }
}
