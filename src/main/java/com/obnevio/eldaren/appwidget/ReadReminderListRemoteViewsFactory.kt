/*
 * Supplies widget list rows for reminder collections held in EldarenStore. The list is read when
 * the factory is built and read again each time onDataSetChanged runs. getViewAt turns one item
 * into a row with its title, a click fill-in intent carrying the item as JSON, a play icon for
 * videos and a cover loaded synchronously by Glide with ReadReminderHeaders. Any failure inside
 * getViewAt is caught, and the partly filled row is returned.
 */
package com.obnevio.eldaren.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.SessionUtils
import android.view.View
import android.webkit.WebSettings
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.util.EldarenStore
import model.HeaderProvider
import model.HeaderUrl
import java.net.URL

class ReadReminderListRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Read when the factory is constructed and read again in onDataSetChanged.
     */
    private var kollections = EldarenStore.getReminderKollections()

    /**
     * Reads the current list reference, which onDataSetChanged may have replaced since the last
     * call.
     */
    override fun getCount() = kollections.size

    override fun getLoadingView() = RemoteViews(context.packageName, R.layout.item_widget_read_reminder)

    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.item_widget_read_reminder)
        // A failed cover load is caught by this one outer block, so no cover image is set for that
        // row. The title, click intent and play icon stay in place because they are set before the
        // load.
        try {
            val solvira = kollections[position]
            AppUtils.logDebug("ReadReminderListRemoteViewsFactory_ getViewAt $position  ${solvira.title}")

            rv.setTextViewText(R.id.tv_widget_read_reminder_content, solvira.title)
            val fillIntent = Intent()
            fillIntent.putExtra("EXTRA_READ_REMINDER_COLLECTION_CLICK", EldarenDatabase.gson.toJson(solvira))
            rv.setOnClickFillInIntent(R.id.item_widget_read_reminder_root, fillIntent)
            rv.setViewVisibility(
                R.id.iv_widget_play,
                if (solvira.type == KollectionType.VIDEO) View.VISIBLE else View.GONE
            )
            var url = solvira.thumbnail
            if (!url.isNullOrEmpty()) {
                // A null thumbnailSize becomes 0.
                url = EldarenFileServiceRepository.buildDownloadUrl(url, solvira.thumbnailSize ?: 0)
                AppUtils.logDebug("ReadReminderListRemoteViewsFactory_ getViewAt fileServiceUrl is $url")
                val glideUrl = HeaderUrl(URL(url), ReadReminderHeaders)
                val bitmap = Glide.with(context)
                    .asBitmap()
                    .load(glideUrl)
                    .submit()

                // get() blocks until Glide delivers the bitmap or throws, and a throw skips
                // straight to the catch below.
                rv.setImageViewBitmap(R.id.iv_widget_read_reminder_cover, bitmap.get())
            } else {
                rv.setImageViewResource(R.id.iv_widget_read_reminder_cover, R.drawable.bg_widget_empty_img)
            }

            Result.success(Unit)
        } catch (throwable: Throwable) {
            Result.failure<Unit>(throwable)
        }

        return rv
    }

    /**
     * The id equals the position; for example, row 2 has id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount() = 1

    override fun hasStableIds(): Boolean = true

    override fun onCreate() {
        AppUtils.logDebug("ReadReminderListRemoteViewsFactory_  onCreate()")

        val appWidgetId =
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    }

    override fun onDataSetChanged() {
        AppUtils.logDebug("ReadReminderListRemoteViewsFactory_  onDataSetChanged()")
        // Swaps in a new list reference instead of changing the old one, so getCount and getViewAt
        // use the new list from their next call.
        kollections = EldarenStore.getReminderKollections()

    }

    override fun onDestroy() {
        AppUtils.logDebug("ReadReminderListRemoteViewsFactory_  onDestroy()")


    }

    /**
     * The header map is built anew on every call.
     */
    object ReadReminderHeaders : HeaderProvider {
        override fun headers(): Map<String, String> = mapOf(
            "auth" to SessionUtils.authToken("Global.accountManager()"),
            "User-Agent" to WebSettings.getDefaultUserAgent(Evernote.getInstance())
        )
    }

}
