/*
 * Forwards a load-more gesture from the refresh layout to the fragment as a non-refresh page load.
 */
package com.obnevio.eldaren.mine.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class FollowLoadMoreListener(private val fragment:FollowSolviraRoomFragment):OnLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    fragment.loadPage(false)
}
}
