/*
 * Ignores the emitted value and refetches the solvira info for the activity's current room and
 * solvira guids.
 */
package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer

internal class RefreshRoomObserver(private val activity: BasePublishSolviraDetailActivity) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        activity.viewModel.fetchSolviraInfo(activity.getSolviraRoomGuid(), activity.getSolviraGuid())
    }
}
