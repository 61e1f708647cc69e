/*
 * Serves the recent-collections reminder widget. Additions are tracked as "collection_recent", and
 * every onUpdate enqueues a read-reminder refresh. Item-click broadcasts carrying a JSON Solvira
 * become a detail-activity launch chosen by getGoDetailIntent. Unlike the collection-review
 * provider, there is no daily check and no deletion handling here, and super.onReceive still
 * dispatches the standard widget broadcasts first.
 */
package com.obnevio.eldaren.appwidget

import app.util.AppUtils
import reporting.ErrorReporter
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SourcePlatform
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.activity.FileNoteDetailActivity
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity
import com.obnevio.eldaren.activity.SolviraWebViewDetailActivity
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.eldaren.util.EldarenTracker
import text2.LayoutUtils

class ReadReminderAppWidgetProvider : AppWidgetProvider() {

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        AppUtils.logDebug("ReadReminderAppWidgetProvider_ onEnabled ")
        EldarenTracker.trackWidgetAdd("collection_recent")
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppUtils.logDebug("ReadReminderAppWidgetProvider_ onUpdate")
        // Runs on every update broadcast, always passing false; nothing here limits it to once a
        // day.
        EldarenAppWidgetService.enqueueReadReminder(false)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        ErrorReporter.report(
            LayoutUtils.newBuilder("ReadReminderAppWidgetProvider_ onReceive action is "),
            intent?.action
        )
        // Clicks arrive as this action, with the item serialized as JSON under
        // EXTRA_READ_REMINDER_COLLECTION_CLICK and decoded with EldarenDatabase.gson.
        if (intent?.action == "ACTION_READ_REMINDER_CLICK_ITEM"){
            val json =  intent.getStringExtra("EXTRA_READ_REMINDER_COLLECTION_CLICK")
            androidx.appcompat.app.GeneralUtils.logDebug("ReadReminderAppWidgetProvider_ onReceive collectionJson  is ", json)
            val collection: Solvira = EldarenDatabase.gson.fromJson(json, Solvira::class.java)
            AppUtils.logDebug("ReadReminderAppWidgetProvider_ onReceive goIntent  action is " +
                        getGoDetailIntent(collection, context).getStringExtra("SOLVIRA_GUID")
            )
            // Builds a fresh intent and adds the item's guid plus the "collection_recent" label,
            // the same label tracked in onEnabled.
            val goToDetailIntent = getGoDetailIntent(collection, context)
                .putExtra("SOLVIRA_GUID", collection.guid)
                .putExtra("extra_widget_click_label", "collection_recent")
            // Needed because the receiver's context is not an Activity; the assignment overwrites
            // any other flags.
            goToDetailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(goToDetailIntent)
        }
    }

    /**
     * Only WEB_PAGE takes the web branch, so a CHAR_RECORD item falls through to the main activity
     * here. Web pages with a known source open the web-view screen and others the web-page screen.
     * Videos open the web-view or file-note screen by the same test, and VOICE opens the file-note
     * screen.
     */
    private fun getGoDetailIntent(collection: Solvira, context: Context): Intent {
        val type = collection.type
        AppUtils.logDebug("ReadReminderAppWidgetProvider_ getGoDetailIntent type is $type")
        val intent: Intent
        if (type.value == KollectionType.WEB_PAGE.value) {
            if (hasKnownSource(collection)) {
                AppUtils.logDebug("ReadReminderAppWidgetProvider_ getGoDetailIntent 22")
                intent = Intent(context, SolviraWebViewDetailActivity::class.java)
            } else {
                AppUtils.logDebug("ReadReminderAppWidgetProvider_ getGoDetailIntent 11")
                intent = Intent(context, SolviraWebPageDetailActivity::class.java)
            }
        } else if (type.value == KollectionType.VIDEO.value) {
            intent = if (hasKnownSource(collection)) {
                Intent(context, SolviraWebViewDetailActivity::class.java)
            } else {
                Intent(context, FileNoteDetailActivity::class.java)
            }
        } else if (type.value == KollectionType.VOICE.value) {
            intent = Intent(context, FileNoteDetailActivity::class.java)
        } else {
            intent = Intent(context, EldarenMainActivity::class.java)
        }
        return intent
    }

    private fun hasKnownSource(collection: Solvira): Boolean {
        // Treats a null sourceType and SourcePlatform.OTHER alike as unknown.
        return collection.attributes.sourceType != null && collection.attributes.sourceType != SourcePlatform.OTHER
    }

}
