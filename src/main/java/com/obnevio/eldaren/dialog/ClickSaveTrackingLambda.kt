package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Fills the tracker builder for the save click on the URL collect screen.
 */
internal object ClickSaveTrackingLambda : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(p1: EldarenTracker.EldarenTrackParam.Builder) {
        p1.category = "url_collect"
        p1.action = "click_save"
        p1.page = "url_collect"
        p1.type = "click"
    }
}
