package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal class ShareClickAction(private val activity: SolviraRoomActivity) :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        with(builder) {
            setCategory("gallery_detail")
            setAction("share_click")
            setLabel("gallery_detail")
            setType("click")
            // If getRoomInfo returns null, the identifier is null and the event carries no guid.
            val subscribedSolviraInfo = activity.roomViewModel.getRoomInfo()
            setIdentifier(subscribedSolviraInfo?.collectionGuid)
        }
    }
}
