package com.obnevio.eldaren.mine.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SelectCollectionRefreshListener(
    private val selectActivity: SelectMyCollectionActivity
) : OnRefreshListener {

    /**
     * Each refresh callback from the layout calls retry on the selection screen.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        selectActivity.retry()
    }
}
