/*
 * Handles a tap on the subscribe text view of a collection detail page, acting on the room's state
 * at the moment of the tap.
 */
package com.obnevio.eldaren.activity

import android.widget.TextView
import com.obnevio.eldaren.dialog.TipsDialog

internal class SubscribeClickHandler(private val activity: BasePublishSolviraDetailActivity) : Function1<TextView, Unit> {

    override fun invoke(it: TextView) {
        // With an empty room guid, the tap does nothing, whatever the subscribed state is.
        if (activity.getSolviraRoomGuid().isEmpty()) {
            return
        }
        // Unsubscribing goes through a confirmation dialog that is given
        // UnsubscribeConfirmAction. Subscribing is done directly.
        if (activity.solviraRoom.isSubscribe) {
            // The dialog texts are an empty first text, the unsubscribe tips string, and the
            // cancel and confirm labels, in that order.
            TipsDialog(
                    activity,
                    UnsubscribeConfirmAction(activity))
                    .bindTexts("", activity.getString(com.obnevio.eldaren.R.string.eldaren_unsubscribe_tips),
                            activity.getString(com.obnevio.eldaren.R.string.cancel),
                            activity.getString(com.obnevio.eldaren.R.string.confirm))
        } else {
            activity.onFollowClicked()
        }
    }
}
