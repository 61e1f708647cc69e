/*
 * Applies a follow-state change to the room screen: it swaps the follow icon, refreshes the likes
 * text when room info exists, then logs a follow click. Room info is read twice from the view
 * model, so the tracked identifier is null when no room info is loaded.
 */
package com.obnevio.eldaren.activity

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.CountFormatter

internal class FocusStateUpdater(private val activity: SolviraRoomActivity) : (Boolean) -> Unit {
    override fun invoke(focus: Boolean) {
        val iv_focus = activity.findViewById<AppCompatImageView>(R.id.iv_focus)
        // True shows the unsubscribe drawable, and false restores the default focus drawable.
        iv_focus.setImageResource(if (focus) R.drawable.ic_room_unsubscribe else R.drawable.iv_focus_room)
        // When room info is null, the likes text keeps its old value, but tracking still runs.
        activity.roomViewModel.getRoomInfo()?.run {
            activity.findViewById<AppCompatTextView>(R.id.tv_likes)
                    .text = activity.getString(R.string.eldaren_like_subscription_format,
                    CountFormatter.formatCount(subscribeTotal),
                    CountFormatter.formatCount(itemLikeTotal)
            )
        }
        EldarenTracker.track {
            category = "gallery_detail"
            action = "follow_click"
            page = "gallery_detail"
            type = "click"
            identifier = activity.roomViewModel.getRoomInfo()?.collectionGuid
        }
    }
}
