/*
 * Fills a tracker event builder with fixed values for the done click on the third guidance page,
 * and keeps no state.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

object GuideDoneTrackLambda : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.category = "index_guide"
        builder.action = "done_click"
        builder.page = "third"
        builder.label = "guidance"
        builder.type = "click"
    }
}
