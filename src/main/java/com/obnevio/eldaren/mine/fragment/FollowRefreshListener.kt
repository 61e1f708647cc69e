package com.obnevio.eldaren.mine.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Forwards a pull-to-refresh gesture to the fragment by calling loadPage with the refresh flag set
 * to true.
 */
class FollowRefreshListener(private val fragment:FollowSolviraRoomFragment):OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
    fragment.loadPage(true)
}
}
