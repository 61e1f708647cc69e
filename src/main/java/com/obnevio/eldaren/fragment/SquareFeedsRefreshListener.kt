package com.obnevio.eldaren.fragment

import vg.i_2
import zg.b_2

internal class SquareFeedsRefreshListener(private val fragment: SquareFeedsFragment) : b_2 {
    override fun a(refreshLayout: i_2) {
        // Each callback reloads the feed; the layout argument is ignored.
        fragment.refreshData()
    }
}
