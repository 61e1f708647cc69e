package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Gallery tab event, named like the tab touch events: "new_click" for the first (newest) tab and
 * "hot_click" for the others. A click is sent as type "click"; a selection without a click as
 * "show".
 */
internal class GalleryTrackingAction(
    private val fragment: SolviraRoomFragment,
    private val isClick: Boolean,
    private val isFirstTab: Boolean
) : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "gallery_detail"
        builder.action = if (isFirstTab) "new_click" else "hot_click"
        builder.page = "gallery_detail"
        builder.type = if (isClick) "click" else "show"
        builder.identifier = fragment.roomViewModel.collectionGuid
    }
}
