package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.util.EldarenTracker

class AnalyticsEventBlock(private val action: String?, private val isOpen: Boolean, private val eventType: String) : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {

    /**
     * Fills a preference_setting event. The label is open or close from isOpen, and action may be
     * null.
     */
    override fun invoke(it: EldarenTracker.EldarenTrackParam.Builder) {
        it.setCategory("preference_setting")
        it.setAction(action)
        it.setPage("preference_setting")
        it.setLabel(if (isOpen) "open" else "close")
        it.setType(eventType)
    }
}
