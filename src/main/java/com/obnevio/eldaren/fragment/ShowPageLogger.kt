/*
 * Fills a tracker parameter builder for a show event of the like page, recorded under page index
 * with type show.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.util.EldarenTracker
import kotlin.jvm.functions.Function1

internal object ShowPageLogger : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(receiver: EldarenTracker.EldarenTrackParam.Builder) {
        receiver.category = "like_page"
        receiver.action = "show"
        receiver.page = "index"
        receiver.type = "show"
    }
}
