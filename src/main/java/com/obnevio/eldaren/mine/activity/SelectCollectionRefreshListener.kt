package com.obnevio.eldaren.mine.activity

import vg.i_2
import zg.c_2

class SelectCollectionRefreshListener(
    private val selectActivity: SelectMyCollectionActivity
) : c_2 {

    /**
     * Each refresh callback from the layout calls retry on the selection screen.
     */
    override fun a(refreshLayout: i_2) {
        selectActivity.retry()
    }
}
