package com.obnevio.eldaren.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.network.body.PublishSolvira
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.isRegularWebClipper

/**
 * Applies a loaded PublishSolvira to the detail screen. It must run on the UI thread because it
 * touches views.
 */
internal class RoomInfoRunnable(private val observer: PublishSolviraObserver, private val publish: PublishSolvira) : Runnable {
    override fun run() {
        // Later lines read solvira back from the activity, so these assignments must come
        // first.
        observer.activity.solvira = publish.item
        observer.activity.solviraRoom = publish.collection
        observer.activity.findViewById<TextView>(R.id.tv_follow).visibility =
            if (observer.activity.isOwnRoom()) View.GONE else View.VISIBLE
        // The comment button keeps its space (INVISIBLE) when hidden, unlike the other views here.
        observer.activity.findViewById<ImageView>(R.id.tv_room_comment).visibility =
            if (observer.activity.solvira.isRegularWebClipper()) View.VISIBLE else View.INVISIBLE
        observer.activity.findViewById<TextView>(R.id.tv_content_source).visibility =
            if (observer.activity.solvira.type === KollectionType.WEB_PAGE) View.VISIBLE else View.GONE
        observer.activity.findViewById<TextView>(R.id.tv_content_source).text = String.format(
            observer.activity.getString(R.string.publish_solvira_from),
            observer.activity.solvira.attributes.source
        )
        observer.activity.updateLikeView(
            observer.activity.solvira.isLike,
            observer.activity.solvira.likeTotal
        )
        observer.activity.updateCollectView(
            observer.activity.solvira.isFavorite,
            observer.activity.solvira.favoriteTotal
        )
        observer.activity.bindRoomInfo(
            publish.collection,
            publish.item.ipProvinces ?: ""
        )
        observer.activity.onSolviraLoaded(observer.activity.solvira)
        // The resumed flag limits saveRead to the first load. Later emissions only refresh
        // the views above.
        if (!observer.activity.resumed) {
            observer.activity.resumed = true
            observer.activity.viewModel.saveRead(observer.activity.getSolviraRoomGuid(), observer.activity.getSolviraGuid())
        }
        // Tracking fires on every load, refreshes included.
        EldarenTracker.track(CollectionDetailTrackingAction(observer.activity))
    }
}
