/*
 * Fills a tracker parameter builder with fixed category, action, page and type values for a cancel
 * click on the url_collect page.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.util.EldarenTracker

internal object CancelClickLogger : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        with(builder) {
            category = "url_collect"
            action = "click_cancel"
            page = "url_collect"
            type = "click"
        }
    }
}
