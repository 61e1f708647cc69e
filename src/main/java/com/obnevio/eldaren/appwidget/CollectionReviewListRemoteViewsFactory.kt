/*
 * Supplies the rows of a home screen widget list from collection items that are decoded once from
 * a JSON extra on the launching intent. The init block fills kollections, getCount reports its
 * size, and getViewAt builds each row through bindItemView. Each row gets the title, a play icon
 * for video items, a cover fetched synchronously with Glide using CollectionReviewHeaders, and a
 * fill-in intent that carries the item back as JSON on click. The lifecycle callbacks only log, so
 * the list never changes after construction.
 */
package com.obnevio.eldaren.appwidget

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
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import model.HeaderProvider
import model.HeaderUrl
import java.net.URL

class CollectionReviewListRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Filled only by the init block, which works because this property is declared above init and
     * so is initialized before it runs.
     */
    private val kollections = ArrayList<Solvira>()

    override fun getCount(): Int {
        AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_ getCount()")
        return kollections.size
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.item_widget_read_reminder)
    }

    /**
     * Any exception while binding is caught, and the row is still returned with whatever was set
     * before it. A failed cover load is handled in bindItemView, which shows the empty image.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.item_widget_read_reminder)
        try {
            bindItemView(rv, position)
            Result.success(Unit)
        } catch (throwable: Throwable) {
            Result.failure<Unit>(throwable)
        }

        return rv
    }

    private fun bindItemView(rv: RemoteViews, position: Int) {

        val solvira = kollections[position]
        AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_ getViewAt $position text ${solvira.title}")
        rv.setTextViewText(R.id.tv_widget_read_reminder_content, solvira.title)

        rv.setViewVisibility(
            R.id.iv_widget_play,
            if (solvira.type == KollectionType.VIDEO) View.VISIBLE else View.GONE
        )
        var url = solvira.thumbnail
        if (!url.isNullOrEmpty()) {
            // A missing thumbnailSize is passed to buildDownloadUrl as 0.
            url = EldarenFileServiceRepository.buildDownloadUrl(url, solvira.thumbnailSize ?: 0)
            // Wraps the download URL together with CollectionReviewHeaders as the model that Glide
            // loads.
            val glideUrl = HeaderUrl(URL(url), CollectionReviewHeaders)
            // get() blocks until Glide loads the bitmap or fails. A failure throws and the empty
            // image is shown instead.
            try {
                val bitmap = Glide.with(context)
                    .asBitmap()
                    .load(glideUrl)
                    .submit()

                rv.setImageViewBitmap(R.id.iv_widget_read_reminder_cover, bitmap.get())
            } catch (e: Exception) {
                AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_ cover load failed at $position: $e")
                rv.setImageViewResource(R.id.iv_widget_read_reminder_cover, R.drawable.bg_widget_empty_img)
            }
        } else {
            rv.setImageViewResource(R.id.iv_widget_read_reminder_cover, R.drawable.bg_widget_empty_img)
        }

        val fillIntent = Intent()
        // The tapped item is serialized with the same Gson instance that decoded the list, and the
        // fill-in extras are merged into the list's pending intent template.
        fillIntent.putExtra("EXTRA_READ_COLLECTION_REVIEW_CLICK", EldarenDatabase.gson.toJson(solvira))
        rv.setOnClickFillInIntent(R.id.item_widget_read_reminder_root, fillIntent)
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so row 3 gets id 3 whatever item sits there; hasStableIds
        // reports false.
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Treat all items in the ListView the same
        return 1
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun onCreate() {
        AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_ onCreate()")
    }

    /**
     * Only logs and does not reload, so a data-changed notification keeps showing the items
     * decoded at construction.
     */
    override fun onDataSetChanged() {
        AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_ onDataSetChanged()")
    }

    override fun onDestroy() {
        AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_ onDestroy()")
    }

    /**
     * The map is built anew on each headers() call, so the token and user agent are read then
     * rather than stored in the object.
     */
    object CollectionReviewHeaders : HeaderProvider {
        override fun headers(): Map<String, String> = mapOf(
            "auth" to SessionUtils.authToken("Global.accountManager()"),
            "User-Agent" to WebSettings.getDefaultUserAgent(Evernote.getInstance())
        )
    }

    init {
        // If the extra is absent or empty, the list stays empty and getCount returns 0.
        val json = intent.getStringExtra("EXTRA_READ_COLLECTION_REVIEW_LIST")
        AppUtils.logDebug("CollectionReviewListRemoteViewsFactory_  collectionReviewList is $json")

        if (!json.isNullOrEmpty()) {
            // The type token supplies the generic list type, so Gson builds Solvira elements.
            kollections.addAll(EldarenDatabase.gson.fromJson(json, SolviraListTypeToken().type))
        }
    }
}
