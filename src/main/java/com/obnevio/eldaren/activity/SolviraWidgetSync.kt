package com.obnevio.eldaren.activity

import com.obnevio.eldaren.appwidget.EldarenAppWidgetService
import com.obnevio.eldaren.util.EldarenStore

/**
 * Flags the app widget for an update when the solvira shown by the detail screen is one the widget lists.
 */
internal class SolviraWidgetSync(
    private val activity: BaseSolviraDetailActivity,
) : (Boolean) -> Unit {

    /**
     * Runs only after a deletion. The screen's resume time is reset to 0 before the widget is
     * checked.
     */
    override fun invoke(isDeleted: Boolean) {
        if (isDeleted) {
            activity.resumeTimeMillis = 0
            if (EldarenAppWidgetService.hasReadReminderWidget()) {
                // A missing extra becomes an empty guid, which is then compared against the
                // reminder kollections.
                val guid = activity.intent.getStringExtra("SOLVIRA_GUID") ?: ""
                if (EldarenStore.getReminderKollections().any { it.guid == guid }) {
                    EldarenAppWidgetService.enqueueReadReminder(true)
                }
            }
        }
    }
}
