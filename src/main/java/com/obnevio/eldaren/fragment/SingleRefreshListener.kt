package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Reruns the rooms search with the view model's last keyword and true.
 */
internal class SingleRefreshListener(private val fragment: SolviraRoomSearchSingleFragment) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        fragment.searchViewModel
                .searchRooms(fragment.searchViewModel.lastKey, true)
    }

}
