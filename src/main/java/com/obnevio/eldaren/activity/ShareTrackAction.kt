package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Fills the share-click event of the room page; the room guid is read when the event fires.
 */
internal class ShareTrackAction(private val activity: SolviraRoomActivity) :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "gallery_detail"
        builder.action = "share_click"
        builder.page = "gallery_detail"
        builder.type = "click"
        builder.identifier = activity.roomViewModel.collectionGuid
    }
}
