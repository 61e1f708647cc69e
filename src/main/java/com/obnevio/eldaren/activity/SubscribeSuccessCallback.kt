package com.obnevio.eldaren.activity

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.CountFormatter

/**
 * Shows the new subscription state on the room screen: the follow icon and the subscriber count,
 * which the view model updates in place without reposting the room info.
 */
internal class SubscribeSuccessCallback(private val activity: SolviraRoomActivity) : (Boolean) -> Unit {
    override fun invoke(subscribe: Boolean) {
        activity.findViewById<AppCompatImageView>(R.id.iv_focus)
            .setImageResource(if (subscribe) R.drawable.ic_room_unsubscribe else R.drawable.iv_focus_room)
        val info = activity.roomViewModel.getRoomInfo() ?: return
        activity.findViewById<AppCompatTextView>(R.id.tv_likes).text = activity.getString(
            R.string.eldaren_like_subscription_format,
            CountFormatter.formatCount(info.subscribeTotal),
            CountFormatter.formatCount(info.itemLikeTotal)
        )
    }
}
