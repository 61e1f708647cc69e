package com.obnevio.eldaren.activity

import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.TipsDialog

internal class UnsubscribeClickAction(private val activity: SolviraRoomActivity) :
    (AppCompatImageView?) -> Unit {
    override fun invoke(it: AppCompatImageView?) {
        val subscribedSolviraInfo = activity.roomViewModel.getRoomInfo()
        // A subscribed room asks for confirmation in the tips dialog, whose callback unsubscribes.
        // Any other room is subscribed at once.
        if (subscribedSolviraInfo?.isSubscribe == true) {
            TipsDialog(activity) {
                activity.toggleSubscribe()
            }.bindTexts(
                "",
                activity.getString(R.string.eldaren_unsubscribe_tips),
                activity.getString(R.string.cancel),
                activity.getString(R.string.confirm)
            )
        } else {
            activity.toggleSubscribe()
        }
    }
}
