/*
 * Calls the fragment's loadData when the refresh layout asks for more square feed items.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

internal class SquareFeedsLoadMoreListener(private val fragment: SquareFeedsFragment) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.loadData()
    }
}
