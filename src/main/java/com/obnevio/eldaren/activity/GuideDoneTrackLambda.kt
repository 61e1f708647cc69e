package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

/**
 * Logged when the user finishes the index guide; pairs with GuideShowTrackLambda.
 */
object GuideDoneTrackLambda : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.setCategory("index_guide")
        builder.setAction("done_click")
        builder.setPage("third")
        builder.setLabel("guidance")
        builder.setType("click")
    }
}
