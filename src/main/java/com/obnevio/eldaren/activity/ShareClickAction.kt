/*
 * Fills a tracker event for a share click on the gallery detail page. The event is tagged with the
 * current room's collection guid.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal class ShareClickAction(private val activity: SolviraRoomActivity) :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        with(builder) {
            category = "gallery_detail"
            action = "share_click"
            label = "gallery_detail"
            type = "click"
            // When the view model has no room info, the identifier is set to null.
            val subscribedSolviraInfo = activity.roomViewModel.getRoomInfo()
            identifier = subscribedSolviraInfo?.collectionGuid
        }
    }
}
