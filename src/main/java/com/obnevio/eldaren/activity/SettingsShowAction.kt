package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Holds no state, so one shared object serves every settings show event.
 */
internal object SettingsShowAction :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        with(builder) {
            setCategory("my_gallery_detail")
            setAction("settings_show")
            setLabel("my_gallery_detail")
            setType("show")
        }
    }
}
