package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

/**
 * Delete-click event for the gallery settings screen, sent by RoomSettingClickListener.
 */
object RoomSettingTrackLambda : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.setCategory("my_gallery_settings")
        builder.setAction("del_click")
        builder.setPage("my_gallery_detail")
        builder.setType("click")
    }
}
