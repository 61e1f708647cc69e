/*
 * Fills a tracker event builder with fixed values for showing the third guidance page, where
 * action and type are both "show".
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

object GuideShowTrackLambda : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.category = "index_guide"
        builder.action = "show"
        builder.page = "third"
        builder.label = "guidance"
        builder.type = "show"
    }
}
