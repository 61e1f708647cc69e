package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Reruns w() with the view model's own k() and true.
 */
internal class SingleRefreshListener(private val fragment: SolviraRoomSearchSingleFragment) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        SolviraRoomSearchSingleFragment.getViewModel(fragment)
                .w(SolviraRoomSearchSingleFragment.getViewModel(fragment).k(), true)
    }

}
