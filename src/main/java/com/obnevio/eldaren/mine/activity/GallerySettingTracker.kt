/*
 * Builder callback that fills a tracking event for a click on the gallery setting in the setting
 * page, with an empty label.
 */
package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.util.EldarenTracker
import kotlin.jvm.functions.Function1

object GallerySettingTracker : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {

    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        // Each call overwrites all five fields, so the single shared instance holds no state
        // between events.
        builder.apply {
            category = "gallery_setting"
            action = "click"
            page = "setting"
            type = "click"
            label = ""
        }
    }
}
