/*
 * Fills a tracker param builder for a preference-setting event: category and page are fixed, and
 * the label is "open" or "close" depending on isOpen.
 */
package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.util.EldarenTracker

class AnalyticsEventBlock(private val action: String, private val isOpen: Boolean, private val eventType: String) : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {

    override fun invoke(it: EldarenTracker.EldarenTrackParam.Builder) {
        it.category = "preference_setting"
        it.action = action
        it.page = "preference_setting"
        it.label = if (isOpen) "open" else "close"
        it.type = eventType
    }
}
