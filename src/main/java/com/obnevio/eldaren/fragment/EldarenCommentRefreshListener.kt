/*
 * Forwards the pull-to-refresh gesture to the fragment's loadComments with true; the load-more
 * listener makes the same call with false.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class EldarenCommentRefreshListener(private val fragment: EldarenCommentListFragment) :
    OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fragment.loadComments(true)
    }
}
