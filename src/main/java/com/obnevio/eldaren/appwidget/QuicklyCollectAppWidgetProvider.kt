/*
 * Keeps the quick-collect widget current by enqueueing the service's quick-collect job on each
 * onUpdate. It tracks no additions, and onReceive only logs after super has dispatched the
 * standard widget broadcasts.
 */
package com.obnevio.eldaren.appwidget

import app.util.AppUtils
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

class QuicklyCollectAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppUtils.logDebug("QuicklyCollectAppWidgetProvider_ onUpdate")
        EldarenAppWidgetService.enqueueQuicklyCollect()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        AppUtils.logDebug("QuicklyCollectAppWidgetProvider_ onReceive")
    }


}
