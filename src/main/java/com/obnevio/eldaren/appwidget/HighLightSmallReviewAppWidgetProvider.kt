/*
 * Drives the small highlight-review widget, tracked as "highlight_s". The update broadcast goes
 * through super to the log-only onUpdate, after which onReceive enqueues the shared highlight job.
 * A delete clears the stored request time to 0.
 */
package com.obnevio.eldaren.appwidget

import app.util.AppUtils
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.evernote.Evernote
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil

class HighLightSmallReviewAppWidgetProvider : AppWidgetProvider() {
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        AppUtils.logDebug("HighLightSmallReviewAppWidgetProvider onEnabled ")
        EldarenTracker.trackWidgetAdd("highlight_s")
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppUtils.logDebug("HighLightSmallReviewAppWidgetProvider onUpdate")
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            AppUtils.logDebug("HighLightSmallReviewAppWidgetProvider onReceive 更新")
            EldarenAppWidgetService.enqueueHighLightLogin()
        } else if (intent.action == AppWidgetManager.ACTION_APPWIDGET_DELETED) {
            // Writes the same HIGH_LIGHT_REVIEW_REQUEST_TIME key as the Big and Mid providers, so
            // any deletion resets it for every size.
            PrefUtil.putLong(Evernote.getEvernoteApplicationContext(), "HIGH_LIGHT_REVIEW_REQUEST_TIME", 0L)
        }
    }
}
