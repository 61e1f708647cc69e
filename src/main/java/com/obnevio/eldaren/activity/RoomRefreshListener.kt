/*
 * A swipe-to-refresh gesture reloads the room info through the view model, with both refresh flags
 * set to true.
 */
package com.obnevio.eldaren.activity

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RoomRefreshListener(private val activity: SolviraRoomActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        activity.roomViewModel.requestRoomInfo(isRefresh = true, isAnonymousRefresh = true)
    }
}
