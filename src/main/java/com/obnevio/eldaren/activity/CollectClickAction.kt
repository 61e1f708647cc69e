package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Fills the tracking event for a click on the collect button.
 */
internal class CollectClickAction(
    private val activity: BasePublishSolviraDetailActivity
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {

    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        // Records collect_click on the collection_detail page as a click event.
        builder.event(
            "collection_detail",
            "collect_click",
            null,
            "collection_detail",
            "click"
        )
        // Ties the event to the solvira room shown on this screen.
        builder.solviraRoomGuid = activity.getSolviraRoomGuid()
    }

}
