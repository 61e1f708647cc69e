/*
 * Forwards the refresh layout's load-more gesture to the fragment's loadComments with false, where
 * the pull-to-refresh listener passes true.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

internal class EldarenCommentLoadMoreListener(private val fragment: EldarenCommentListFragment) :
    OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.loadComments(false)
    }
}
