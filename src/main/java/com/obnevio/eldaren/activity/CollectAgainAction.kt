package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Refreshes the detail screen and tracks a click on the collect-again button.
 */
internal class CollectAgainAction(
    private val activity: BasePublishSolviraDetailActivity
) : () -> Unit {

    override fun invoke() {
        // The detail is refreshed before the event is tracked. The event carries the
        // collect_again_click action and this room's guid.
        activity.refreshDetail()
        EldarenTracker.track { builder ->
            builder.setup(
                "collection_detail",
                "collect_again_click",
                "collection_detail",
                "click"
            )
            builder.solviraRoomGuid = activity.getGuidOf()
        }
    }

}
