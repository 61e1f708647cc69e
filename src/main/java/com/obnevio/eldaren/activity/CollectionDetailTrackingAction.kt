package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.getPVLabel

class CollectionDetailTrackingAction(
    private val activity: BasePublishSolviraDetailActivity
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    /**
     * Page-view event whose label is read from the activity's solvira, so that must be available when
     * this runs.
     */
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "collection_detail"
        builder.action = "show"
        builder.label = activity.solvira.getPVLabel()
        builder.page = "collection_detail"
        builder.type = "show"
        // The room guid field receives the guid of the activity's room.
        builder.solviraRoomGuid = activity.getSolviraRoomGuid()
    }
}
