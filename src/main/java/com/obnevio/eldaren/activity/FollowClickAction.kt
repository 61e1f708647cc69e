package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Fills the tracking event for a click on the follow button.
 */
internal class FollowClickAction(
    private val activity: BasePublishSolviraDetailActivity
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {

    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        // Records follow_click on collection_detail, tied to this screen's solvira room guid.
        builder.event(
            "collection_detail",
            "follow_click",
            null,
            "collection_detail",
            "click"
        )
        builder.solviraRoomGuid = activity.getSolviraRoomGuid()
    }

}
