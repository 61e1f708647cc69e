/*
 * Fills a tracking builder for the export_auto toggle on the setting page; isOpen, fixed at
 * construction, picks the action, so true gives button_open and false gives button_close.
 */
package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.util.EldarenTracker

internal class ExportAutoTracker(private val isOpen: Boolean) :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        builder.apply {
            category = "export_auto"
            action = if (isOpen) "button_open" else "button_close"
            page = "setting"
            type = "click"
        }
    }
}
