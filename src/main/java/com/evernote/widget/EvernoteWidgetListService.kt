package com.evernote.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import com.evernote.android.service.EvernoteJobIntentService

/**
 * Background work of the note-list widgets: a job names widgets (EXTRA_APPWIDGET_IDS) whose lists
 * are drawn anew. Also keeps how each widget's last list load went.
 */
class EvernoteWidgetListService : EvernoteJobIntentService() {

    /** How a widget's last list load went; changed under its own lock. */
    class RefreshStatus {
        @JvmField
        var hasError = false
        @JvmField
        var isEmpty = false
    }

    override fun onHandleWork(intent: Intent) {
        val widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: return
        // The widgets' provider draws them, list included, on its update broadcast.
        sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(packageName)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds))
    }

    companion object {
        private val statuses = HashMap<Int, RefreshStatus>()

        /** The status of the widget with this id; one object per widget for the process's life. */
        @JvmStatic
        @Synchronized
        fun getRefreshStatus(widgetId: Int): RefreshStatus = statuses.getOrPut(widgetId) { RefreshStatus() }
    }
}
