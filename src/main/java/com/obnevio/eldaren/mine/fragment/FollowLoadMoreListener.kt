package com.obnevio.eldaren.mine.fragment

import vg.i_2
import zg.b_2

class FollowLoadMoreListener(private val fragment:FollowSolviraRoomFragment):b_2 {

    override fun a(refreshLayout: i_2) {
    // Passes false to loadPage, while the refresh listener passes true.
    fragment.loadPage(false)
}
}
