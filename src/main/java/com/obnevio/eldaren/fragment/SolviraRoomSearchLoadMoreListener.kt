/*
 * Fetches more room results by calling searchRooms again with the view model's stored lastKey and
 * false.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

internal class SolviraRoomSearchLoadMoreListener(
    private val fragment: SolviraRoomSearchSingleFragment
) : OnLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.searchViewModel.searchRooms(fragment.searchViewModel.lastKey, false)
    }
}
