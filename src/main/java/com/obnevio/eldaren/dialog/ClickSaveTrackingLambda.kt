/*
 * Fills a tracking parameter builder with fixed values: the url_collect category and page, the
 * click_save action and the click type.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.util.EldarenTracker

internal object ClickSaveTrackingLambda : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.category = "url_collect"
        builder.action = "click_save"
        builder.page = "url_collect"
        builder.type = "click"
    }
}
