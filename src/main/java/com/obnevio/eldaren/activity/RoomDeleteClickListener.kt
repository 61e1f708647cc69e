/*
 * Logs the delete click, then asks the view model to delete the current collection, passing an
 * empty guid when room info or its guid is null.
 */
package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

class RoomDeleteClickListener(private val activity: SolviraRoomSettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.track(RoomDeleteTrackLambda)
        activity.viewModel.deleteCollection(activity.roomInfo?.collectionGuid ?: "")
    }
}
