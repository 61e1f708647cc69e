package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Fields for the first guide's next click, sent when the clipper demo opens.
 */
object GuideTrackingAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.setCategory("index_guide")
        builder.setAction("next_click")
        builder.setLabel("first")
        builder.setPage("guidance")
        builder.setType("click")
    }
}
