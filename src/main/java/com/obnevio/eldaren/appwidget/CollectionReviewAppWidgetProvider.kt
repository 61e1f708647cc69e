/*
 * Runs the collection-review widget. It tracks additions, asks for a refresh at most once a day
 * using a stored request time, and turns item clicks into an activity launch. super.onReceive
 * first dispatches the standard widget broadcasts; the click and delete actions are then handled
 * here. WIDGET_COLLECTION_REVIEW_REQUEST_TIME is read in onUpdate and written on deletion.
 */
package com.obnevio.eldaren.appwidget

import reporting.ErrorReporter
import app.util.AppUtils
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import com.evernote.Pref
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

class CollectionReviewAppWidgetProvider : AppWidgetProvider() {

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        AppUtils.logDebug("CollectionReviewAppWidgetProvider_ onEnabled ")
        // Tracks the addition under the same "collection_view" label that item clicks pass on as
        // extra_widget_click_label.
        EldarenTracker.trackWidgetAdd("collection_view")
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppUtils.logDebug("CollectionReviewAppWidgetProvider_ onUpdate")
        val lastTime = Pref.WIDGET_COLLECTION_REVIEW_REQUEST_TIME.value()
        // Enqueues only when the stored request time is not today. A stored 0, as written on
        // deletion, always passes this check.
        if (!DateUtils.isToday(lastTime)) {
            EldarenAppWidgetService.enqueueCollectionReviewLogin()
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        ErrorReporter.report(
            LayoutUtils.newBuilder("CollectionReviewAppWidgetProvider_ onReceive action is "),
            intent?.action
        )
        // Item clicks arrive as this action, with the whole Solvira serialized as JSON under
        // EXTRA_READ_COLLECTION_REVIEW_CLICK and decoded with EldarenDatabase.gson.
        if (intent?.action == "ACTION_COLLECTION_REVIEW_CLICK_ITEM"){
            val json = intent.getStringExtra("EXTRA_READ_COLLECTION_REVIEW_CLICK")
            androidx.appcompat.app.GeneralUtils.logDebug("CollectionReviewAppWidgetProvider_ onReceive collectionJson  is ", json)
            val collection: Solvira = EldarenDatabase.gson.fromJson(json, Solvira::class.java)
            AppUtils.logDebug("CollectionReviewAppWidgetProvider_ onReceive goIntent  action is " + getGoDetailIntent(collection, context).getStringExtra(
                "SOLVIRA_GUID"
            )
            )
            // Builds a fresh intent for the chosen screen and adds the item's guid and the
            // widget's click label as extras.
            val goToDetailIntent = getGoDetailIntent(collection, context)
                .putExtra("SOLVIRA_GUID", collection.guid)
                .putExtra("extra_widget_click_label", "collection_view")
            // Needed because a receiver's context is not an Activity, and starting an activity
            // from it requires a new task. The assignment replaces any other flags.
            goToDetailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(goToDetailIntent)
        }else if (intent?.action == AppWidgetManager.ACTION_APPWIDGET_DELETED) {
            val lastDeletedTime: Long? = 0L
            if (lastDeletedTime == null){
                Pref.WIDGET_COLLECTION_REVIEW_REQUEST_TIME.set(System.currentTimeMillis())
            }else{
                // On deletion the request time becomes 0, so the next onUpdate is not held back by
                // the once-a-day check.
                Pref.WIDGET_COLLECTION_REVIEW_REQUEST_TIME.set(lastDeletedTime)
            }
        }
    }

    /**
     * Routes by type value. WEB_PAGE and CHAR_RECORD open the web-view screen for a known source
     * and the web-page screen otherwise. VIDEO opens the web-view or file-note screen by the same
     * test, VOICE opens the file-note screen, and any other type opens the main activity. Example:
     * a VIDEO with sourceType OTHER lands on FileNoteDetailActivity.
     */
    private fun getGoDetailIntent(collection: Solvira, context: Context): Intent {
        val type = collection.type
        AppUtils.logDebug("CollectionReviewAppWidgetProvider_ getGoDetailIntent type is $type")
        return if (type.value == KollectionType.WEB_PAGE.value || type.value == KollectionType.CHAR_RECORD.value) {
            if (hasKnownSource(collection)) {
                Intent(context, SolviraWebViewDetailActivity::class.java)
            } else {
                Intent(context, SolviraWebPageDetailActivity::class.java)
            }
        } else if (type.value == KollectionType.VIDEO.value) {
            if (hasKnownSource(collection)) {
                Intent(context, SolviraWebViewDetailActivity::class.java)
            } else {
                Intent(context, FileNoteDetailActivity::class.java)
            }
        } else if (type.value == KollectionType.VOICE.value) {
            Intent(context, FileNoteDetailActivity::class.java)
        } else {
            Intent(context, EldarenMainActivity::class.java)
        }
    }

    private fun hasKnownSource(collection: Solvira): Boolean {
        // A null sourceType and SourcePlatform.OTHER both count as unknown.
        return collection.attributes.sourceType != null && collection.attributes.sourceType != SourcePlatform.OTHER
    }

}
