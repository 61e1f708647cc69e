package com.obnevio.eldaren.fragment

import vg.i_2
import zg.b_2

internal class EldarenCommentLoadMoreListener(private val fragment: EldarenCommentListFragment) :
    b_2 {
    override fun a(refreshLayout: i_2) {
        // Loads comments with false, unlike the refresh listener's true.
        fragment.loadComments(false)
    }
}
