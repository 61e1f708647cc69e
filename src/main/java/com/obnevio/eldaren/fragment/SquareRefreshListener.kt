package com.obnevio.eldaren.fragment

import vg.i_2
import zg.c_2

/**
 * Pull to refresh reloads the feed with true.
 */
internal class SquareRefreshListener(private val feedsFragment: SquareFeedsFragment) : c_2 {
    override fun a(it: i_2) {
        SquareFeedsFragment.refreshData(feedsFragment, true)
    }

}
