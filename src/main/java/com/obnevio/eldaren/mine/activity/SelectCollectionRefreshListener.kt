package com.obnevio.eldaren.mine.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SelectCollectionRefreshListener(
    private val selectActivity: SelectMyCollectionActivity
) : OnRefreshListener {

    /**
     * Each refresh callback from the layout reloads the selection list from the first page.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        SelectMyCollectionActivity.refreshAdapter(selectActivity)
    }
}
