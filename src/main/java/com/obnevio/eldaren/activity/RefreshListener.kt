/*
 * Pull-to-refresh listener that asks the message activity's view model to observe messages again.
 */
package com.obnevio.eldaren.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class RefreshListener(private val activity: SolviraMessageActivity) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        activity.viewModel.observeMessages()
    }
}
