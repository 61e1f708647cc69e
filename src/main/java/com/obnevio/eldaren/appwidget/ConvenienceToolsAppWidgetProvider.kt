/*
 * Builds a four-button shortcut widget in which each button opens EldarenMainActivity with its own
 * action string. onUpdate builds and pushes the same RemoteViews for every widget id. onEnabled
 * only records the addition under "tool".
 */
package com.obnevio.eldaren.appwidget

import app.util.AppUtils
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.eldaren.util.EldarenTracker

class ConvenienceToolsAppWidgetProvider : AppWidgetProvider() {

    /**
     * Order does not matter: the when below maps each id to its action string.
     */
    private val buttonIds = intArrayOf(
        R.id.btn_quick_note,    // 快速笔记
        R.id.btn_img_note,      // 图片笔记
        R.id.btn_local_file_note, // 本地文件
        R.id.btn_wechat_file_note // 微信文件
    )

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        AppUtils.logDebug("ConvenienceToolsAppWidgetProvider onEnabled ")
        EldarenTracker.trackWidgetAdd("tool")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        appWidgetIds.forEach { appWidgetId ->
            val views = RemoteViews(context.packageName, R.layout.layout_widget_convenience_tools)
            // One Intent is reused for all buttons, and only its action changes between
            // iterations.
            val intent = Intent(context, EldarenMainActivity::class.java)
            buttonIds.forEach {
                val action = when(it) {
                    R.id.btn_quick_note -> "com.widget.CREATE_QUICK_NOTE"
                    R.id.btn_img_note -> "com.widget.CREATE_IMG_NOTE"
                    R.id.btn_local_file_note -> "com.widget.CREATE_LOCAL_FILE_NOTE"
                    R.id.btn_wechat_file_note -> "com.widget.CREATE_WECHAT_FILE_NOTE"
                    else -> "com.widget.ERROR"
                }

                intent.action = action
                // Request code 0 is shared, but PendingIntent matching compares the action. Each
                // button therefore gets its own PendingIntent rather than the last one replacing
                // the others.
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                views.setOnClickPendingIntent(it, pendingIntent)
            }
            // With a null manager the views are built but never applied.
            appWidgetManager?.updateAppWidget(appWidgetId, views)
        }
    }
}
