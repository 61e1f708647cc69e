/*
 * Sends an update broadcast to each of the app's widget providers that has widgets placed, so
 * those widgets redraw.
 */
package com.evernote.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Asks every home-screen widget of this app that is placed to redraw itself.
 */
object WidgetTracker {

    @JvmStatic
    fun update(context: Context) {
        // Without a widget manager nothing is sent.
        val widgetManager = AppWidgetManager.getInstance(context) ?: return
        for (provider in widgetManager.getInstalledProvidersForPackage(context.packageName, null)) {
            val ids = widgetManager.getAppWidgetIds(provider.provider)
            // A provider with no placed widget gets no broadcast.
            if (ids.isEmpty()) {
                continue
            }
            // The component names the provider's class, so only that provider receives the intent,
            // with all of its widget ids.
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(ComponentName(context, provider.provider.className))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            context.sendBroadcast(intent)
        }
    }
}
