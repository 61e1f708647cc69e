/*
 * A pull-to-refresh on the square feed reloads its data through loadData with true.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class SquareRefreshListener(private val feedsFragment: SquareFeedsFragment) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        feedsFragment.loadData(true)
    }

}
