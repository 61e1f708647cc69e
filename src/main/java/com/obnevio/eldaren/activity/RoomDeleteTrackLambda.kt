package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

/**
 * Delete-click event for the gallery settings screen, sent by RoomDeleteClickListener.
 */
object RoomDeleteTrackLambda : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.category = "my_gallery_settings"
        builder.action = "del_click"
        builder.page = "my_gallery_detail"
        builder.type = "click"
    }
}
