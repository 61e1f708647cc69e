/*
 * Builder callback that fills a tracking event for a click on the preference setting page, with
 * category and type "setting" and label "click".
 */
package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.util.EldarenTracker

object SettingsAnalyticsAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {

    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.apply {
            category = "setting"
            action = "click"
            page = "preference_setting"
            type = "setting"
            label = "click"
        }
    }
}
