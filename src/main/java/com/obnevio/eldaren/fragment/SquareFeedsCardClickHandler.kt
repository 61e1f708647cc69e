/*
 * Card click callback for the square feed. A non-null room opens SolviraRoomActivity with the
 * room's collectionGuid, or with an empty string if that is null.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.activity.SolviraRoomActivity
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.util.EldarenTracker

class SquareFeedsCardClickHandler(
    private val fragment: SquareFeedsFragment
) : Function1<SolviraRoomInfo?, Unit> {

    override fun invoke(info: SolviraRoomInfo?) {
        if (info != null) {
            SolviraRoomActivity.launch(
                fragment.requireActivity(),
                info.collectionGuid ?: ""
            )
        }
        // The click event is tracked even when info is null.
        EldarenTracker.trackEvent(
            fragment.getTrackCategory(),
            "click",
            "gallery_card",
            "click"
        )
    }
}
