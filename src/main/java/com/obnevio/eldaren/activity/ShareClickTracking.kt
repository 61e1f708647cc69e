/*
 * Tracker builder block for a share click on the collection detail page. It also attaches the
 * activity's solvira room guid, which is read when the block runs.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal class ShareClickTracking(private val activity: BasePublishSolviraDetailActivity) :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "collection_detail"
        builder.action = "share_click"
        builder.page = "collection_detail"
        builder.type = "click"
        builder.solviraRoomGuid = activity.getSolviraRoomGuid()
    }
}
