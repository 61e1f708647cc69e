/*
 * Fills a tracker parameter builder for a like-button click on the index page, setting category,
 * action, page and type.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.util.EldarenTracker
import kotlin.jvm.functions.Function1

internal object LikeClickLogger : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(receiver: EldarenTracker.EldarenTrackParam.Builder) {
        receiver.category = "index"
        receiver.action = "like_click"
        receiver.page = "index"
        receiver.type = "click"
    }
}
