package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

/**
 * Logged when the index guide is shown; same category, page and label as the done event.
 */
object GuideShowTrackLambda : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.setCategory("index_guide")
        builder.setAction("show")
        builder.setPage("third")
        builder.setLabel("guidance")
        builder.setType("show")
    }
}
