package com.obnevio.eldaren.fragment

import vg.i_2
import zg.c_2

internal class EldarenCommentRefreshListener(private val fragment: EldarenCommentListFragment) :
    c_2 {
    override fun a(refreshLayout: i_2) {
        // Reloads comments with true on each refresh callback.
        fragment.loadComments(true)
    }
}
