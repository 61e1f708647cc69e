package com.obnevio.eldaren.mine.fragment

import vg.i_2
import zg.c_2

class FollowRefreshListener(private val fragment:FollowSolviraRoomFragment):c_2 {
    override fun a(refreshLayout: i_2) {
    // Passes true to loadPage, while the load-more listener passes false.
    fragment.loadPage(true)
}
}
