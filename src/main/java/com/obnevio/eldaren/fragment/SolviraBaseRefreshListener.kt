/*
 * On pull-to-refresh, calls requestKollections with true and then
 * SolviraSyncService.subscribeSync; the load-more listener passes false and starts no sync.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.repository.SolviraSyncService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class SolviraBaseRefreshListener(private val fragment: SolviraBaseFragment) : OnRefreshListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        SolviraBaseFragment.requestKollections(fragment, true)
        SolviraSyncService.subscribeSync()
    }
}
