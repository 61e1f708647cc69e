package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Collects the item again and tracks a click on the collect-again button.
 */
internal class CollectAgainAction(
    private val activity: BasePublishSolviraDetailActivity
) : () -> Unit {

    override fun invoke() {
        // The item is collected before the event is tracked. The event carries the
        // collect_again_click action and this room's guid.
        activity.collectSolvira()
        EldarenTracker.track {
            event(
                "collection_detail",
                "collect_again_click",
                null,
                "collection_detail",
                "click"
            )
            solviraRoomGuid = activity.getSolviraRoomGuid()
        }
    }

}
