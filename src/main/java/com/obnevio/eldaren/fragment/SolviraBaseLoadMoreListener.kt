/*
 * Forwards the load-more gesture to requestKollections with false, where the refresh listener
 * passes true and also starts a sync.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

internal class SolviraBaseLoadMoreListener(private val fragment: SolviraBaseFragment) : OnLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        SolviraBaseFragment.requestKollections(fragment, false)
    }
}
