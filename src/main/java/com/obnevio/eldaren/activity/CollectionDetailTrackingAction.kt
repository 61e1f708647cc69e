package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.getPVLabel

class CollectionDetailTrackingAction(
    private val activity: BasePublishSolviraDetailActivity
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    /**
     * Page-view event whose label is read from detailSolvira, so that must be available when
     * this runs.
     */
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.setCategory("collection_detail")
        builder.setAction("show")
        builder.setLabel(activity.detailSolvira.getPVLabel())
        builder.setPage("collection_detail")
        builder.setType("show")
        // The room guid field receives the activity's collectionGuid.
        builder.setSolviraRoomGuid(activity.collectionGuid)
    }
}
